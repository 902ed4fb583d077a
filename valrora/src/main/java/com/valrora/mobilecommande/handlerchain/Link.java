/*
 * One node of a singly linked handler list; passMessage moves from node to node by recursion until
 * a handler returns something other than NOT_HANDLED.
 */
package com.valrora.mobilecommande.handlerchain;

public class Link<T> {
	ParentHandler handler;
	Link nextLink=null;
	
	public int passMessage(T message){
		// Any other result, NO_LAYOUT included, is reported upward as HANDLED.
		if(handler.process(message)==ParentHandler.NOT_HANDLED){
			if(nextLink==null){
				return ParentHandler.NOT_HANDLED;
			}else{
				return nextLink.passMessage(message);
		
			}
		}else{
			return ParentHandler.HANDLED;
		}
	}

	public ParentHandler getHandler() {
		return handler;
	}

	public void setHandler(ParentHandler handler) {
		this.handler = handler;
	}

	public Link getNextLink() {
		return nextLink;
	}

	public void setNextLink(Link nextLink) {
		this.nextLink = nextLink;
	}
	
}
