package com.adobe.ims.push.android.listener;

import android.content.DialogInterface;

import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.presenter.TotpPresenter;

/**
 * Class implementing DialogInterface.OnClickListener interface in order to
 * handle the 'OK' click option of AlertDialog 'delete account' that is
 * displayed to the user
 */
public class DeleteAccountClickListener implements DialogInterface.OnClickListener {
    private Account mAccount;
    private TotpPresenter mPresenter;

    /**
     * The presenter and account are held until the user answers the dialog, so the account deleted
     * is the one passed here at creation time.
     */
    public DeleteAccountClickListener(TotpPresenter presenter, Account account){
        this.mAccount = account;
        this.mPresenter = presenter;
    }

    /*
        Notifies TotpPresenter if the user accepts to delete the account
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs only for the button this listener is attached to; the which value is ignored, so
        // attaching it to a cancel button would also delete.
        mPresenter.deleteAccount(mAccount);
    }
}
