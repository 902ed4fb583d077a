/*
 * Integration tests of PrinterClient against a small Netty server on a loopback port that
 * exchanges serialized message objects. Setup starts the server, builds the client with a fixed
 * PrinterId, records the listener's callbacks in queues and connects. Each test then waits on
 * those queues with 5 s timeouts to check the registration sent on connect, a job's round trip
 * with its done report, and reconnection after the server closes the channel.
 */
package com.valrora.mcpservice.network.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrora.mcpservice.network.message.AbstractMessage;
import com.valrora.mcpservice.network.message.MsgType;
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

class PrinterClientTest {

	private EventLoopGroup serverGroup;
	private Channel serverChannel;
	private PrinterClient client;
	// channels accepted by the test server and messages it received from them
	private final BlockingQueue<Channel> accepted = new LinkedBlockingQueue<Channel>();
	private final BlockingQueue<AbstractMessage> received = new LinkedBlockingQueue<AbstractMessage>();
	// what the client's listener saw: "active", "inactive" or the job text
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/**
	 * Handlers passed to printJobComing are kept here so a test can report the job done through
	 * them.
	 */
	private final BlockingQueue<PrintJobHandler> jobs = new LinkedBlockingQueue<PrintJobHandler>();

	@BeforeEach
	void startServerAndClient() throws Exception {
		// One event-loop thread is enough for the single client connection.
		serverGroup = new NioEventLoopGroup(1);
		serverChannel = new ServerBootstrap().group(serverGroup).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new ObjectEncoder());
						// The encoder and decoder use Java object serialization, so the message
						// classes travel as objects; cacheDisabled(null) resolves classes through
						// a default loader without caching them.
						ch.pipeline().addLast(new ObjectDecoder(ClassResolvers.cacheDisabled(null)));
						ch.pipeline().addLast(new SimpleChannelInboundHandler<AbstractMessage>() {
							@Override
							protected void channelRead0(ChannelHandlerContext ctx, AbstractMessage msg) {
								// Pings are left out whenever the client sends them, so the queue
								// holds only the messages the tests assert on.
								if (msg.getType() != MsgType.PING) {
									received.add(msg);
								}
							}
						});
						// The channel is queued when it is set up, before any message arrives, so
						// a test gets the server side of the connection to write to or close.
						accepted.add(ch);
					}
				}).bind("127.0.0.1", 0).sync().channel();
		int port = ((InetSocketAddress) serverChannel.localAddress()).getPort();

		// These values are what expectRegistration checks in the registration message; the key is
		// expected back as the client id.
		client = new PrinterClient(port, "127.0.0.1", new PrinterId(7, 42, "KITCHEN", "key-abc"));
		client.addListener(new PrinterClientListener() {
			public void connectionInactive() {
				events.add("inactive");
			}

			public void connectionActive() {
				events.add("active");
			}

			public void printJobComing(PrintJobHandler task) {
				events.add(task.getPrintJob());
				jobs.add(task);
			}
		});
		client.connect();
	}

	@AfterEach
	void shutdown() throws Exception {
		// The client's workerGroup is read directly from the same package so its threads stop
		// after each test, with no quiet period and a 1 s timeout.
		client.workerGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS).sync();
		serverGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS).sync();
	}

	/**
	 * Waits for the connection, then the active callback, then the registration, in that order. A
	 * poll that times out after 5 s yields null, and the assertion or cast that follows then
	 * fails.
	 */
	private Channel expectRegistration() throws InterruptedException {
		Channel ch = accepted.poll(5, TimeUnit.SECONDS);
		assertTrue(ch != null, "client did not connect");
		assertEquals("active", events.poll(5, TimeUnit.SECONDS));
		// The cast assumes the first message that is not a ping is the registration.
		RegistrationMessage reg = (RegistrationMessage) received.poll(5, TimeUnit.SECONDS);
		assertEquals(MsgType.REGISTRATION, reg.getType());
		assertEquals("key-abc", reg.getClientId());
		assertEquals(7, reg.getUserId());
		assertEquals(42, reg.getShopId());
		assertEquals("KITCHEN", reg.getAcceptablePrinttaskType());
		return ch;
	}

	@Test
	void registersReceivesJobAndReportsDone() throws Exception {
		Channel ch = expectRegistration();

		PrintTaskMessage task = new PrintTaskMessage();
		task.setClientId("key-abc");
		task.setJobID(1234);
		task.setJob("{\"order\":\"A-1\"}");
		ch.writeAndFlush(task).sync();
		assertEquals("{\"order\":\"A-1\"}", events.poll(5, TimeUnit.SECONDS));

		// take waits for the handler, which the same callback queues right after the job text.
		jobs.take().printJobDoneNotification();
		// The done report must carry job 1234 and the client id that was sent with the job.
		PrintTaskDoneMessage done = (PrintTaskDoneMessage) received.poll(5, TimeUnit.SECONDS);
		assertEquals(MsgType.PRINT_JOB_DONE, done.getType());
		assertEquals(1234, done.getPrintJobId());
		assertEquals("key-abc", done.getClientId());
	}

	@Test
	void reconnectsAndRegistersAgainAfterServerClosesChannel() throws Exception {
		// Closing the server side must make the client report inactive and then connect and
		// register again on a new channel; each 5 s poll in the second expectRegistration leaves
		// room for the retry delay.
		expectRegistration().close().sync();
		assertEquals("inactive", events.poll(5, TimeUnit.SECONDS));
		// the client retries after 2 s
		expectRegistration();
	}
}
