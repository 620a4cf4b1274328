package org.renraren.core;

import org.red5.server.api.scope.IScope;
import org.red5.server.api.stream.IStreamPlaybackSecurity;

public class PlayBackSecurity implements IStreamPlaybackSecurity {

	public boolean isPlaybackAllowed(IScope arg0, String arg1, int arg2,
			int arg3, boolean arg4) {
		boolean allowed = true;
		return allowed;
	}

}
