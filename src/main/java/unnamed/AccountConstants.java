/*
 * Holds one fixed Android account, named "shared" with type "mobstore", created once when the
 * class loads.
 */
package unnamed;

import android.accounts.Account;

public abstract class AccountConstants
{
    public static final Account SHARED_ACCOUNT;
    
    static {
        SHARED_ACCOUNT = new Account("shared", "mobstore");
    }
}
