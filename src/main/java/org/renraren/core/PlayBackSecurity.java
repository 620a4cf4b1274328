/*
 * Playback check that allows every stream in every scope, whatever the name, start, length or
 * playlist flag.
 */
package org.renraren.core;

import org.red5.server.api.scope.IScope;
import org.red5.server.api.stream.IStreamPlaybackSecurity;

public class PlayBackSecurity implements IStreamPlaybackSecurity {

	public boolean isPlaybackAllowed(IScope scope, String name, int start,
			int length, boolean flushPlaylist) {
		return true;
	}

}
