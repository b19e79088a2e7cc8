/*
 * Shows the stored accounts as RecyclerView cards. Each card is inflated from account_card, and
 * AccountViewHolder fills it with the context, its account, the shared start time and the
 * presenter. The adapter keeps the list it was given rather than a copy, and getAccounts returns
 * that same list. So a caller that changes the list in place, as the drag callback does, changes
 * what the adapter shows. remove updates the list, the view and storage together.
 */
package com.adobe.ims.push.android.auxiliary;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.presenter.TotpPresenter;
import com.adobe.ims.push.android.service.StorageService;
import com.adobe.ims.push.android.view.AccountViewHolder;

import java.util.List;

/**
 * Shows one card per stored account, in the stored order.
 */
public class AccountsRecyclerViewAdapter extends RecyclerView.Adapter<AccountViewHolder> {
  private final Context mContext;
  private final TotpPresenter mPresenter;
  private final List<Account> mAccounts;
  /**
   * Seconds since the epoch when the list was built; each card starts its countdown from it.
   */
  private final long mCurrentTime;

  public AccountsRecyclerViewAdapter(Context context, TotpPresenter presenter, List<Account> accounts,
                                     long currentTime) {
    mContext = context;
    mPresenter = presenter;
    mAccounts = accounts;
    mCurrentTime = currentTime;
  }

  @NonNull
  @Override
  public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // attachToRoot is false because the RecyclerView adds the card itself; passing parent still
    // lets the card's layout params come from it.
    View view = LayoutInflater.from(mContext).inflate(R.layout.account_card, parent, false);
    return new AccountViewHolder(view, mContext);
  }

  @Override
  public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
    // Every card gets the same mCurrentTime, so all countdowns start from when the list was built,
    // not from when that card happens to be bound.
    holder.bindAccount(mContext, mAccounts.get(position), mCurrentTime, mPresenter);
  }

  @Override
  public int getItemCount() {
    return mAccounts.size();
  }

  public List<Account> getAccounts() {
    return mAccounts;
  }

  /**
   * Removes the account from the list and from storage.
   */
  public void remove(Account account) {
    // indexOf relies on Account.equals; an account not in the list gives -1, and then only storage
    // is updated below.
    int position = mAccounts.indexOf(account);
    if (position >= 0) {
      mAccounts.remove(position);
      // Notifying with the position the item had, after removing it from the list, keeps the
      // adapter's count and the RecyclerView in step.
      notifyItemRemoved(position);
    }
    new StorageService(mContext).removeAccount(account);
  }
}
