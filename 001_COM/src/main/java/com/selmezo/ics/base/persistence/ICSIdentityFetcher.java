/*
 * Declares a lookup of an identity by name that may throw ICSException.
 */
package com.selmezo.ics.base.persistence;

import com.selmezo.ics.base.exception.ICSException;
import com.selmezo.ics.base.security.ICSIdentity;

public interface ICSIdentityFetcher {
	
	public ICSIdentity
		getIdentity(String identityName)
		throws ICSException;

}
