/*
 * Captures one TypeAdapter cell's height into the adapter's itemHeight after layout. Because it
 * removes itself first, it acts as a one-shot callback.
 */
package app.vod.adapter;

import android.view.ViewTreeObserver;

public class TypeHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TypeAdapter adapter;
    public final TypeAdapter.TypeHolder holder;

    public TypeHeightListener(TypeAdapter adapter, TypeAdapter.TypeHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        adapter.itemHeight = holder.itemView.getHeight();
    }
}
