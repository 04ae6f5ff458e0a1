/*
 * Base for version-specific parsers: parsePacket turns a Command plus a received BasePacket into a
 * RespondData subtype. It holds the worker passed at construction and exposes it and its
 * application through unchecked casts. The caller's target type decides T, so a mismatch surfaces
 * as ClassCastException there.
 */
package com.lorrirex.common.data.worker;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.data.entity.BasePacket;
import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.data.entity.RespondData;

public abstract class BaseParser {
	private BaseWorker mWorker;

	public BaseParser(BaseWorker worker) {
		this.mWorker = worker;
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseApplication> T getApplication() {
		return (T) (mWorker.getApplication());
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseWorker> T getWorker() {
		return (T) mWorker;
	}

	public abstract String getVersion();

	public abstract <T extends RespondData> T parsePacket(Command command,
			BasePacket packet, Object... args);
}
