// Stand-in for the outside sign-in SDK (no registry serves it): the API client of a session. It answers
// in-process from the accounts it created in this process and opens no connection: ids are given
// in order from 1, and a number that already has an account gets the same one back.
package com.digits.sdk.android;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountResponse;
import unnamed.ApiCallback;
import unnamed.AuthSession;
import unnamed.CallResult;
import unnamed.RequestException;
import unnamed.UserInfo;

public class DigitsApiClient {
    private static final List<AccountResponse> accounts = new ArrayList<>();
    private final AuthSession session;

    public DigitsApiClient(AuthSession session) {
        this.session = session;
    }

    public AccountService a_6() {
        return new AccountService() {
            @Override
            public void verifyAccount(ApiCallback<AccountResponse> callback) {
                final AccountResponse account;
                synchronized (accounts) {
                    final int index = (int) session.getId() - 1;
                    account = index >= 0 && index < accounts.size() ? accounts.get(index) : null;
                }
                if (account == null) {
                    callback.onFailure(new RequestException("No account " + session.getId()));
                } else {
                    callback.onSuccess(new CallResult<>(account, null));
                }
            }

            // The code is never checked, so any code, even an empty one, yields an account; the
            // real Digits service verifies the confirmation code it sent.
            @Override
            public void createAccount(String code, String phoneNumber, ApiCallback<UserInfo> callback) {
                final UserInfo user = new UserInfo();
                synchronized (accounts) {
                    for (AccountResponse account : accounts) {
                        if (account.phoneNumber.equals(phoneNumber)) {
                            user.id = account.id;
                        }
                    }
                    if (user.id == 0) {
                        final AccountResponse account = new AccountResponse();
                        account.id = accounts.size() + 1;
                        account.phoneNumber = phoneNumber;
                        accounts.add(account);
                        user.id = account.id;
                    }
                }
                callback.onSuccess(new CallResult<>(user, null));
            }
        };
    }

    public interface AccountService {
        void verifyAccount(ApiCallback<AccountResponse> callback);

        void createAccount(String code, String phoneNumber, ApiCallback<UserInfo> callback);
    }
}
