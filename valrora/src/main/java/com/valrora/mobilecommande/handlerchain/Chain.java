package com.valrora.mobilecommande.handlerchain;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/*
 * Chain processor for socket message.
 * Need to add handlers: Chain.addHandler() from the right order 
 * and call Chain.handle(). If any handler returns ParentHandler.HANDLED
 * or ParentHandler.NO_LAYOUT, the processing is done (the next handlers are not
 * called)
 */
public class Chain<T> {
	/**
	 * Kept so each new handler can be linked to the previous one without walking the list.
	 */
	Link lastLink=null;
	/**
	 * Only the first link and the list's emptiness are used when handling; later links are reached
	 * through nextLink.
	 */
	LinkedList<Link> linkList=new LinkedList<Link>();
	private Logger log=Logger.getLogger(getClass());


	/*
	 * Add an handler in the chain
	 */
	public void addHandler(ParentHandler handler){
		Link newLink=new Link();
		newLink.setHandler(handler);
		if(lastLink!=null)
			lastLink.setNextLink(newLink);
		linkList.add(newLink);
		lastLink=newLink;
	}
	
	/*
	 * Pass the message to each handler as long as the return value is
	 * ParentHandler.NOT_HANDLED; returns true if one handler took the message
	 */
	public boolean handle(T message){
		// An empty chain takes no message.
		if(linkList.size()>0){
			// Link turns any result other than NOT_HANDLED into HANDLED, so NO_LAYOUT also ends up
			// returning true here.
			if(linkList.getFirst().passMessage(message)==ParentHandler.HANDLED){
				return true;
			}else{
			
				return false;
			}
		}else{
			return false;
		}
	}
	
}
