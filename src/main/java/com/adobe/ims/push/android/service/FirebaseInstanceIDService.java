/*
 * When the Firebase messaging token is refreshed, every stored account flagged as an Adobe account
 * is registered again through RegistrationService. Other accounts are skipped.
 */
package com.adobe.ims.push.android.service;

import com.adobe.ims.push.android.model.Account;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.List;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        StorageService storageService = new StorageService(getApplicationContext());
        List<Account> accounts = storageService.getAccounts();
        RegistrationService registrationService = new RegistrationService(getApplicationContext(), null);
        for (Account account : accounts) {
            if (account.isAdobeAccount()) {
                registrationService.registerAccount(account);
            }
        }
    }
}
