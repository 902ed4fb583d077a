package com.valrora.stubs;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.valrora.mcpservice.network.message.AbstractMessage;
import com.valrora.mcpservice.network.message.PrintTaskDoneMessage;
import com.valrora.mcpservice.network.message.PrintTaskMessage;
import com.valrora.mcpservice.network.message.RegistrationMessage;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;

/**
 * Stands in for the relay server (staging/live.relay.example, the one McDaemon's PrinterClient connects to).
 * A Netty server with the 003 message classes: it registers each client under its shop, pushes print jobs to the
 * shop's clients (a job waits until it is done, and goes again to a client that registers later) and records the
 * done messages.
 */
public class Relay {

	private final EventLoopGroup group = new NioEventLoopGroup();
	private final List<Channel> servers = new ArrayList<>();
	/** registered client channel → its registration */
	private final Map<Channel, RegistrationMessage> clients = new LinkedHashMap<>();
	/** job id → {shop_id, job} of the jobs not done yet */
	private final Map<Integer, JSONObject> pending = new LinkedHashMap<>();
	private final List<Integer> done = new ArrayList<>();
	private int lastJobId = 0;

	/** listens on 127.0.0.1 at each port (0 = a free one) */
	public Relay(int... ports) throws InterruptedException {
		ServerBootstrap bootstrap = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new ObjectEncoder());
						ch.pipeline().addLast(new ObjectDecoder(1024 * 1024 * 2, ClassResolvers.cacheDisabled(null)));
						ch.pipeline().addLast(new SimpleChannelInboundHandler<AbstractMessage>() {
							@Override
							protected void channelRead0(ChannelHandlerContext ctx, AbstractMessage msg) {
								received(ctx.channel(), msg);
							}

							@Override
							public void channelInactive(ChannelHandlerContext ctx) {
								synchronized (Relay.this) {
									clients.remove(ctx.channel());
								}
							}
						});
					}
				});
		for (int port : ports) {
			servers.add(bootstrap.bind("127.0.0.1", port).sync().channel());
		}
	}

	public int getPort(int index) {
		return ((InetSocketAddress) servers.get(index).localAddress()).getPort();
	}

	public void stop() {
		group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
	}

	private synchronized void received(Channel channel, AbstractMessage msg) {
		if (msg instanceof RegistrationMessage) {
			RegistrationMessage reg = (RegistrationMessage) msg;
			clients.put(channel, reg);
			System.out.println("relay: client of shop " + reg.getShopId() + " registered");
			for (Map.Entry<Integer, JSONObject> job : pending.entrySet()) {
				if (job.getValue().getInt("shop_id") == reg.getShopId()) {
					send(channel, reg, job.getKey(), job.getValue().getString("job"));
				}
			}
		} else if (msg instanceof PrintTaskDoneMessage) {
			int jobId = ((PrintTaskDoneMessage) msg).getPrintJobId();
			if (pending.remove(jobId) != null) {
				done.add(jobId);
				System.out.println("relay: job " + jobId + " done");
			}
		}
	}

	/** pushes a print job (its JSON text) to the clients of the shop; returns the job's id */
	public synchronized int push(int shopId, String job) {
		int jobId = ++lastJobId;
		pending.put(jobId, new JSONObject().put("shop_id", shopId).put("job", job));
		for (Map.Entry<Channel, RegistrationMessage> client : clients.entrySet()) {
			if (client.getValue().getShopId() == shopId) {
				send(client.getKey(), client.getValue(), jobId, job);
			}
		}
		return jobId;
	}

	private void send(Channel channel, RegistrationMessage reg, int jobId, String job) {
		PrintTaskMessage task = new PrintTaskMessage();
		task.setClientId(reg.getClientId());
		task.setJobID(jobId);
		task.setJob(job);
		channel.writeAndFlush(task);
	}

	/** the number of clients registered for the shop */
	public synchronized int clients(int shopId) {
		int n = 0;
		for (RegistrationMessage reg : clients.values()) {
			if (reg.getShopId() == shopId) {
				n++;
			}
		}
		return n;
	}

	/** the ids of the jobs done, in the order the done messages came */
	public synchronized List<Integer> getDone() {
		return new ArrayList<>(done);
	}
}
