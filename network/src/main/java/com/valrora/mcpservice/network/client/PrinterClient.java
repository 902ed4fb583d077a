/*
 * Connects a printer client to the print server over Netty using Java object serialization,
 * registers it, and keeps retrying. connect builds a pipeline of idle detection, an object
 * encoder, a decoder limited to certain classes, and a ClientHandler that shares this client's
 * listener list. On success it sends a RegistrationMessage built from the PrinterId; on failure it
 * schedules another attempt two seconds later on the same event loop, with no limit. ClientHandler
 * calls back into connect after a dropped connection, so one client instance handles every
 * reconnect.
 */
package com.valrora.mcpservice.network.client;

import com.valrora.mcpservice.network.message.RegistrationMessage;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoop;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.serialization.ClassResolver;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PrinterClient {

	/**
	 * Used only by the no-argument connect; reconnects reuse whichever event loop the previous
	 * channel was on.
	 */
	EventLoopGroup workerGroup = new NioEventLoopGroup();
	
	private int port;
	private String host;
	private PrinterId printerId ;
	
	public PrinterClient(int port, String host, PrinterId pId) {
		this.port = port;
		this.host = host;
		this.printerId = pId;
	}

	public void connect() throws Exception {
		connect(workerGroup);
	}
	
	public void connect(final EventLoopGroup workerGroup) throws Exception {
		Bootstrap bootstrap = new Bootstrap();
		bootstrap.group(workerGroup);
		bootstrap.channel(NioSocketChannel.class);
		bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
		bootstrap.handler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) throws Exception {
				// Reader idle after 3 seconds, writer idle after 10 seconds, all-idle disabled;
				// ClientHandler turns writer-idle into a heartbeat.
				ch.pipeline().addLast(new IdleStateHandler(3, 10, 0, TimeUnit.SECONDS));
				ch.pipeline().addLast(new ObjectEncoder());
				// Frames larger than 1024 * 1024 * 2 = 2,097,152 bytes are rejected, and each
				// class name passes through restrictedResolver before it is resolved.
				ch.pipeline().addLast(new ObjectDecoder(1024 * 1024 * 2, restrictedResolver(ClassResolvers.cacheDisabled(null))));
				
				ClientHandler clientHandler = new ClientHandler(PrinterClient.this);
				clientHandler.setListeners(listeners);
				
				ch.pipeline().addLast(clientHandler);
			}
		});
		ChannelFuture future = bootstrap.connect(host, port);
		future.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(final ChannelFuture cf) throws Exception {
				if (cf.isSuccess()) {
					System.out.println("Connected to printer server");
					RegistrationMessage registrationMessage = new RegistrationMessage();
					// getClientId returns this same key, and it is also stamped on each heartbeat.
					registrationMessage.setClientId(printerId.getKey());
					registrationMessage.setUserId(printerId.getUserId());
					registrationMessage.setShopId(printerId.getShopId());
					registrationMessage.setAcceptablePrinttaskType(printerId.getAcceptablePrintType());
					cf.channel().writeAndFlush(registrationMessage);
					System.out.println("Process printer client registration");
				} else {
					System.out.println("Fail to connect printer server....try again");
					final EventLoop eventLoop = cf.channel().eventLoop();
					eventLoop.schedule(new Runnable() {
						@Override
						public void run() {
							try {
								connect(eventLoop);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 2L, TimeUnit.SECONDS);
				}
			}
		});
	}

	protected String getClientId() {
		return printerId.getKey();
	}

	private static ClassResolver restrictedResolver(final ClassResolver delegate) {
		return new ClassResolver() {
			@Override
			public Class<?> resolve(String className) throws ClassNotFoundException {
				// Array descriptors are unwrapped first: "[[Ljava.lang.String;" loses both
				// brackets and then the L and ;, leaving java.lang.String, which is allowed.
				String name = className;
				while (name.startsWith("[")) {
					name = name.substring(1);
				}
				if (name.startsWith("L") && name.endsWith(";")) {
					name = name.substring(1, name.length() - 1);
				}
				// A single remaining letter is accepted only when something was stripped, so "[I"
				// (an int array) passes while a bare "I" does not; any other name must start with
				// one of the three package prefixes.
				if ((!name.equals(className) && name.length() == 1)
						|| name.startsWith("com.valrora.mcpservice.")
						|| name.startsWith("java.lang.")
						|| name.startsWith("java.util.")) {
					return delegate.resolve(className);
				}
				// unchecked so the decoder does not fall back to default class loading
				throw new SecurityException("Class not permitted: " + className);
			}
		};
	}

	/**
	 * Handed by reference to each new ClientHandler in initChannel.
	 */
	private ArrayList<PrinterClientListener> listeners = new ArrayList<PrinterClientListener>();
	
	public void addListener(PrinterClientListener listener) {
		listeners.add(listener);
	}
	
	public static void main(String[] args) throws Exception {
		String host = args[0];
		int port = Integer.parseInt(args[1]);
	}

	public int getPort() {
		return port;
	}

	public String getHost() {
		return host;
	}
}
