package com.jk.utils

/**
 * One row of the workbook read by ExcelUtils.getData.
 */
class ExcelDataBean {
    var name: String = ""
    var child_name: String = ""
    var application: String = ""
    var description: String = ""
    var content1: String = ""
    var content2: String = ""
    var content3: String = ""
    // Column 8 split into name/value pairs, in their order in the cell.
    var map: LinkedHashMap<String, String> = LinkedHashMap()
}
