// Stand-in for Google Play services' com.google.android.gms.common.AccountPicker: the intent that
// asks the host to pick an account; the answer carries AccountManager.KEY_ACCOUNT_NAME.
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
	public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

	private AccountPicker() {
	}

	/**
	 * Every argument but allowableAccountTypes is ignored.
	 */
	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
		Intent intent = new Intent(ACTION_CHOOSE_ACCOUNT);
		intent.putExtra("allowableAccountTypes", allowableAccountTypes);
		return intent;
	}
}
