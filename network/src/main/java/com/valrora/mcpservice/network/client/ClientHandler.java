/*
 * Netty client handler that passes connection and print-job events to PrinterClientListener
 * instances, sends heartbeats, and reconnects when the link drops. A PRINT_JOB message is wrapped
 * in a PrintJobHandler bound to the channel, so a listener can later reply on that channel; other
 * message types are only logged. When the channel goes inactive, listeners are told first, and
 * then a reconnect through the owning PrinterClient is scheduled two seconds later on the same
 * event loop. Heartbeats come from writer-idle events raised by the IdleStateHandler placed
 * earlier in the pipeline.
 */
package com.valrora.mcpservice.network.client;

import com.valrora.mcpservice.network.message.AbstractMessage;
import com.valrora.mcpservice.network.message.HeartBeatMessage;
import com.valrora.mcpservice.network.message.MsgType;
import com.valrora.mcpservice.network.message.PrintTaskMessage;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoop;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ChannelHandler.Sharable
public class ClientHandler extends SimpleChannelInboundHandler<AbstractMessage> {

	private PrinterClient client;
	
	/**
	 * setListeners replaces this with the PrinterClient's own list, so listeners added to the
	 * client later are also notified.
	 */
	private ArrayList<PrinterClientListener> listeners;
	
	private Logger logger = LogManager.getLogger(getClass());
			
	public ClientHandler(PrinterClient cli) {
		this.client = cli;
		this.listeners = new ArrayList<PrinterClientListener>();
	}
	
	protected void setListeners(ArrayList<PrinterClientListener> listeners) {
		this.listeners = listeners;
	}
	
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, AbstractMessage msg)
			throws Exception {
		logger.info("receive message {} from server.", msg.getType());
		
		try {
			// Every listener gets the same PrintJobHandler instance; with no listeners the job is
			// only logged.
			if (msg.getType() == MsgType.PRINT_JOB) {
				 PrintJobHandler printJobHandler = new PrintJobHandler(ctx.channel(), (PrintTaskMessage) msg);
				 for (PrinterClientListener printerClientListener : listeners) {
					 printerClientListener.printJobComing(printJobHandler);
				 }
			 }
		} finally {
			ReferenceCountUtil.release(msg);
		}
	}

	@Override
	public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
		logger.warn("Lost connection with server.");
		for (PrinterClientListener printerClientListener: listeners) {
			printerClientListener.connectionInactive();
		}
		// Try to reconnect on the same event loop after a short delay
		final EventLoop eventLoop = ctx.channel().eventLoop();
		eventLoop.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					logger.info("SOS: Try to reconnect printer server");
					// The EventLoop is passed as the EventLoopGroup, so the new channel runs on
					// the same loop, and connect schedules its own retry if this attempt fails.
					client.connect(eventLoop);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}, 2L, TimeUnit.SECONDS);
		super.channelInactive(ctx);
	}
	
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		for (PrinterClientListener printerClientListener : listeners) {
			printerClientListener.connectionActive();
		}
		super.channelActive(ctx);
	}
	
	@Override
	public void userEventTriggered(final ChannelHandlerContext ctx, final Object evt) throws Exception {
		if (evt instanceof IdleStateEvent) {
			final IdleStateEvent e = (IdleStateEvent) evt;
			switch (e.state()) {
			// With the pipeline's IdleStateHandler(3, 10, 0) this fires after 10 seconds without a
			// write; reader-idle events after 3 seconds fall to the default branch and are
			// ignored.
			case WRITER_IDLE:
				final HeartBeatMessage msg = new HeartBeatMessage();
				msg.setClientId(client.getClientId());
				ctx.writeAndFlush(msg);
				logger.info("Send HeartBeat Message");
				break;
			default:
				break;
			}
		}
	}
}
