package com.valrora.mobilecommande.handlerchain;

/**
 * Only NOT_HANDLED lets the message continue to the next handler.
 */
public interface ParentHandler<T> {
	public int NOT_HANDLED=1;
	public int HANDLED=0;
	public int NO_LAYOUT=2;
	
	/*
	 * This handler processes the message
	 */
	public int process(T message);
	
	
}
