package org.renraren.core;

import org.red5.server.api.scope.IScope;
import org.red5.server.api.stream.IStreamPublishSecurity;

public class PublishStreamSecurity implements IStreamPublishSecurity{

	public boolean isPublishAllowed(IScope arg0, String arg1, String arg2) {
		boolean allowed = false;
		return allowed;
	}

}
