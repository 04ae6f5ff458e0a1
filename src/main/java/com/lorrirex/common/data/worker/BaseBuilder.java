/*
 * Base for version-specific packet builders: buildPacket turns a Command and its arguments into a
 * BasePacket. It holds the worker passed at construction and returns it and its application
 * through unchecked generic casts. A wrong T fails with ClassCastException at the caller's
 * assignment.
 */
package com.lorrirex.common.data.worker;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.data.entity.BasePacket;
import com.lorrirex.common.data.entity.Command;

public abstract class BaseBuilder {
	private BaseWorker mWorker;

	public BaseBuilder(BaseWorker worker) {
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

	public abstract <T extends BasePacket> T buildPacket(Command command,
			Object... args);
}
