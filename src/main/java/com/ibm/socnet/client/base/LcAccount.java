/*
 * Describes a connection account: the user, plain and secure server URLs, and a network client to
 * reach it. set replaces credentials and URLs together, while updateUrl changes only the URLs.
 * isReady tells whether there is enough data to connect.
 */
package com.ibm.socnet.client.base;

import com.ibm.socnet.client.base.atom.NetworkClient;

public interface LcAccount {

  /** get the username for this account */
  public String getUser();

  /** get the server url for this account */
  public String getUrl();

  /** get the secure url for this account */
  public String getSslUrl();

  /** get the network client to use to access this account */
  public NetworkClient getClient();

  /** is this account ready to use */
  public boolean isReady();

  /** Update the account with new information */
  public void set(String url, String ssl_url, String user, String password);

  /** Update the account with new information (user/password is not changed) */
  public void updateUrl(String url, String ssl_url);

}
