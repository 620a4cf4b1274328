/*
 * Publish check that refuses every stream in every scope, whatever the name or mode.
 */
package org.renraren.core;

import org.red5.server.api.scope.IScope;
import org.red5.server.api.stream.IStreamPublishSecurity;

public class PublishStreamSecurity implements IStreamPublishSecurity{

	public boolean isPublishAllowed(IScope scope, String name, String mode) {
		return false;
	}

}
