/*
 * Base for version-specific processors: execute receives a Command, the async flag and a
 * RespondData, and returns a caller-chosen type. It keeps the worker passed at construction and
 * exposes it and its application through unchecked generic casts.
 */
package com.lorrirex.common.data.worker;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.data.entity.RespondData;

public abstract class BaseProcessor {
	private BaseWorker mWorker;

	public BaseProcessor(BaseWorker worker) {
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

	public abstract <T> T execute(Command command, boolean async,
			RespondData respondData, Object... args);
}
