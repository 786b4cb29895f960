/*
 * When server policies have changed, this rebuilds the user's accounts in two background jobs and
 * returns true. The first job deletes service accounts and resets the main server, credentials and
 * authentication from the policy. The second job waits until the first is no longer running,
 * waiting or sleeping, and then reloads the service map. When policies are unchanged, it schedules
 * nothing and returns false.
 */
package com.ibm.socnet.client.base.util;

import com.ibm.lconn.client.base.common.platform.PolicyDelegate;
import com.ibm.lconn.client.base.common.platform.PolicyHelper;
import com.ibm.socnet.client.base.preferences.ServiceFeedUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Utility class handling application startup and
 * Accounts
 *
 */
 public class STPolicyDelegate {
	
	public static boolean checkAccountsForPolicy(){
		// Set before the policy check, so the flag is true even when the method returns false.
		PolicyHelper.overwritenAccounts = true;
		
		// Check for changes to policy file
		boolean abortAfterwards = PolicyDelegate.didServerPoliciesChange();
		
		if (!abortAfterwards){
			return false;
		}

		// Delete and create accounts using latest policy settings
		final Job deleteChildAccounts = new Job("deleteChildAccounts"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				AccountsHelper.deleteServicesAccounts();
				
				String user = AccountsHelper.getDefault().getUserName();
				String pwd = AccountsHelper.getDefault().getUserPassword();

				// Missing credentials are stored as empty strings rather than null.
				if(user == null){
					user = "";
				}
				
				if(pwd == null){
					pwd = "";
				}
				
			   	String hostUrl = PolicyHelper.getPolicyHelper().getServer();
				String authMechanism = PolicyHelper.getPolicyHelper().getAuthType();
				String authUrl = PolicyHelper.getPolicyHelper().getAuthServer();
				
				// update main connections
				AccountsHelper.getDefault().setServerNameUsernameAndPassword(hostUrl, user, pwd);

		    	
		    	// set authentication info
		    	if(!(authMechanism == null) &&
		    			!authMechanism.equals("") &&
		    			(authMechanism.length() > 0)){
		    		AccountsHelper.getDefault().setAuthType(authMechanism);
		    	}
		    	// Unlike the auth type, an empty auth URL is still applied; only null leaves the
		    	// setting unchanged.
		    	if(!(authUrl == null)){
					AccountsHelper.getDefault().setAuthUrl(authUrl);
		    	}
				return Status.OK_STATUS;
			}
		};
		// SHORT priority lets the platform run this job ahead of LONG and BUILD jobs.
		deleteChildAccounts.setPriority(Job.SHORT);
		deleteChildAccounts.schedule();

		// reaccount services
		final Job recreateChildAccounts = new Job("recreateChildAccounts")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor) 
			{
				// Starts true so that the finally block schedules another attempt after the early
				// return. It is cleared only once the delete job's state shows it is not pending.
				boolean reschedule = true;
				try
				{
					// Check if delete is still running, waiting or sleeping
					if ((deleteChildAccounts.getState() == Job.RUNNING) || (deleteChildAccounts.getState() == Job.WAITING)
							|| (deleteChildAccounts.getState() == Job.SLEEPING))
					{
						// Ends this pass; finally reschedules the job 2000 ms later, so it keeps
						// polling every two seconds until the delete job's state is NONE.
						return Status.CANCEL_STATUS;
					}
					
					reschedule = false;
					ServiceFeedUtil.loadServiceMap();		
					return Status.OK_STATUS;
				} finally {
					if (reschedule)
					{
						// delete not finished yet, try again in two seconds
						schedule(2000);
					}
				}		
			}
		};
		// Scheduled with no delay, so the first pass may find the delete job still pending and
		// defer itself.
		recreateChildAccounts.schedule();

		return true;
	}
}
