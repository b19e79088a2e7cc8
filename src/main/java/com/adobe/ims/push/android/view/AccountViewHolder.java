/*
 * Binds one account card in a RecyclerView list. The constructor looks up the card's child views
 * once and wraps the progress ring, code text and remaining-time text in a TotpTimerView, which
 * bindAccount fills from an Account on every bind. The card's options button opens a popup menu,
 * restyled in a custom font, that either copies the current code or asks for confirmation before
 * deleting the account through the presenter.
 */
package com.adobe.ims.push.android.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.auxiliary.Font;
import com.adobe.ims.push.android.auxiliary.Utils;
import com.adobe.ims.push.android.listener.DeleteAccountClickListener;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.presenter.TotpPresenter;
import com.adobe.ims.push.android.service.PopUpService;

/**
 * Holder for account card views.
 */

public class AccountViewHolder extends RecyclerView.ViewHolder {
    private TextView mAccountLabelTextView;
    private TextView mIssuerTextView;
    private TotpTimerView mTotpTimerView;
    private ImageButton mMoreOptionsButton;
    private ImageView mAdobeLogoImageView;

    public AccountViewHolder(View itemView, Context context) {
        super(itemView);
        CardView cardView = itemView.findViewById(R.id.card_view_account);
        mAccountLabelTextView = cardView.findViewById(R.id.account_text_view);
        mIssuerTextView = cardView.findViewById(R.id.issuer_text_view);
        mMoreOptionsButton = cardView.findViewById(R.id.more_options_menu);
        mAdobeLogoImageView = cardView.findViewById(R.id.adobe_logo);
        // The timer view is created once per holder and is reused for whatever account the holder
        // is bound to next.
        mTotpTimerView = new TotpTimerView(context, cardView.findViewById(R.id.circle_progress_bar),
                cardView.findViewById(R.id.totp_code_text_view),
                cardView.findViewById(R.id.timeRemaining));
    }

    /**
     * Update current account with dynamic data and show in view card view.
     *
     * @param context   Context.
     * @param account   Account to be displayed.
     * @param timeStamp Current timestamp used in TotpGeneration.
     * @param presenter TotpPresenter.
     */
    public void bindAccount(final Context context, final Account account, long timeStamp, final
    TotpPresenter presenter) {
        mTotpTimerView.setViewData(account.getSecret(), account.getPeriod(), timeStamp);
        mAccountLabelTextView.setText(account.getLabel());
        mIssuerTextView.setText(account.getIssuer());
        // The logo is hidden with INVISIBLE rather than GONE, so it keeps its space and the card
        // layout is the same either way.
        if (account.isAdobeAccount()) {
            mAdobeLogoImageView.setVisibility(View.VISIBLE);
        } else {
            mAdobeLogoImageView.setVisibility(View.INVISIBLE);
        }
        // The listener is set again on every bind because holders are recycled; the lambdas
        // capture this bind's account and presenter and replace those of the row shown before.
        mMoreOptionsButton.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(context, view);
            popup.inflate(R.menu.menu_options);
            popup.setOnMenuItemClickListener(menuItem -> {
                // Returning true marks the click as handled; an unknown id returns false and
                // leaves it unhandled here.
                switch (menuItem.getItemId()) {
                    case R.id.copy_code_to_clipboard:
                        mTotpTimerView.copyCodeToClipboard();
                        return true;
                    case R.id.delete_account:
                        // Deletion is only requested here: the listener built from the presenter
                        // and account acts once the alert is answered, and the alert gets the same
                        // account flag that controls the logo.
                        PopUpService.showDeleteAccountAlert(context, new
                                DeleteAccountClickListener(presenter, account), account
                                .isAdobeAccount());
                        return true;
                    default:
                        return false;
                }
            });

            // Titles are restyled after inflation and before show, so the menu opens already in
            // the custom font.
            setPopupMenuItemsFont(context, popup);
            popup.show(); //showing popup menu
        });
    }

    void setPopupMenuItemsFont(Context context, PopupMenu popup) {
        Menu menu = popup.getMenu();
        MenuItem newItem;
        // Each title is turned into a plain string and replaced with a styled copy, so any styling
        // it had before is dropped.
        for (int i = 0; i < menu.size(); i++) {
            newItem = menu.getItem(i);
            CharSequence title = newItem.getTitle();
            newItem.setTitle(Utils.getCustomFontMessageFromString(
                    context,
                    title.toString(),
                    Font.ADOBE_REGULAR));
        }
    }


}
