/*
 * Keeps a RecyclerView reference for grid item focus events; the class declares no callback method
 * of its own.
 */
package app.mtv.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.mtv.adapter.GridAdapter;

public final class GridFocusListener implements GridAdapter.OnItemFocusListener {

    public final RecyclerView recyclerView;

    public GridFocusListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
