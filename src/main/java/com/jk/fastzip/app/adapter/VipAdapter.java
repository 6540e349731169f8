/*
 * Feeds a RecyclerView a seemingly endless run of image items that cycle through a fixed list of
 * drawable resource IDs. onCreateViewHolder inflates item_vip_img for each new holder.
 * onBindViewHolder then puts into iv_img the list entry picked by taking the position modulo the
 * list length.
 */
package com.jk.fastzip.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jk.fastzip.app.R;

import java.util.List;

public class VipAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Drawable resource IDs, kept as the list passed in. The list must be non-empty, because
     * binding divides by its size.
     */
    private final List<Integer> mData;
    private final Context mContext;


    public VipAdapter(Context context, List<Integer> data) {
        this.mContext = context;
        this.mData = data;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vip_img, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder helper, int position) {
        ImageView imageView = helper.getView(R.id.iv_img);

        // The item count is effectively endless, so positions wrap around the image list
        int index = position % mData.size();
        // With three images, position 7 gives index 7 % 3 = 1, so the second image is shown.
        imageView.setImageResource(mData.get(index));
    }


    @Override
    public int getItemCount() {
        // Reporting Integer.MAX_VALUE means the list has no practical end. Binding maps every
        // position back into the image list.
        return Integer.MAX_VALUE;
    }


}
