/*
 * Lets the user reorder account cards by dragging them vertically. Each move swaps the two entries
 * in the adapter's own list, tells the adapter, and saves the whole list to storage. The stored
 * order therefore follows every step of a drag.
 */
package com.adobe.ims.push.android.auxiliary;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.adobe.ims.push.android.service.StorageService;

import java.util.Collections;

/**
 * Lets the user drag the account cards up and down; each move is saved as the new stored order.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
  private final AccountsRecyclerViewAdapter mAdapter;

  public ItemTouchHelperCallback(AccountsRecyclerViewAdapter adapter) {
    mAdapter = adapter;
  }

  @Override
  public int getMovementFlags(@NonNull RecyclerView recyclerView,
                              @NonNull RecyclerView.ViewHolder viewHolder) {
    // Swipe flags are 0, so cards can never be swiped away; that is why onSwiped has nothing to
    // do.
    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
  }

  @Override
  public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                        @NonNull RecyclerView.ViewHolder to) {
    int fromPosition = from.getAdapterPosition();
    int toPosition = to.getAdapterPosition();
    // The swap changes the list the adapter displays, since getAccounts returns that list itself.
    Collections.swap(mAdapter.getAccounts(), fromPosition, toPosition);
    mAdapter.notifyItemMoved(fromPosition, toPosition);
    // Saving on each step means a drag stopped halfway still leaves storage matching the list
    // shown.
    new StorageService(recyclerView.getContext()).saveAccounts(mAdapter.getAccounts());
    return true;
  }

  @Override
  public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
  }
}
