/*
 * Holds one service reference fixed at construction and hands it to clients in the same process.
 */
package com.mivorio.dev628627.app696330;

import android.os.Binder;

/**
 * Binder for in-process clients: hands out the bound service itself.
 */
public class LocalBinder<T> extends Binder {
	private final T service;

	public LocalBinder(final T service) {
		super();
		this.service = service;
	}

	public T getService() {
		return service;
	}
}
