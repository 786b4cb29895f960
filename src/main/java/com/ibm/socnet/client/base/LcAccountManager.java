/*
 * Maps preference entries to accounts; each implementation decides how accounts are created and
 * cached.
 */
package com.ibm.socnet.client.base;

public interface LcAccountManager {

  /** get an account associated with a service */
  public LcAccount getAccount(SocNetPrefEntry entry);

  /** update an account associated with a service */
  public void updateAccount(SocNetPrefEntry entry, LcAccount account);

}
