/*
 * Models recent-list rows as either a title header or a record with its selection state.
 */
package com.jk.fastzip.app.bean

import com.jk.fastzip.app.db.entity.RecordEntity

sealed class RecentListItem {
    data class Header(val title: String) : RecentListItem()
    data class Record(
        val entity: RecordEntity,
        val selected: Boolean
    ) : RecentListItem()
}
