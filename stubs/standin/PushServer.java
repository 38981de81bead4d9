// Stand-in for the push server the push service (com.netease.pushservice) talks to: MQTT on
// 127.0.0.1:6002 (gateway.example) and the resolver's publicIps answer (resolver.example, on the
// shared web host). It answers each request topic with its ack, remembers which accounts are bound
// per domain, and publishes specify messages to a bound account and broadcast messages to every
// client when told to. The client never subscribes: the server publishes to its connection directly.
// The MQTT packets are encoded and decoded by netty-codec-mqtt.
package standin;

import com.sun.net.httpserver.HttpExchange;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.mqtt.MqttConnectReturnCode;
import io.netty.handler.codec.mqtt.MqttDecoder;
import io.netty.handler.codec.mqtt.MqttEncoder;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessage;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class PushServer {
    private static final Set<Channel> clients = ConcurrentHashMap.newKeySet();
    /** domain -> account -> the connection it was bound on */
    private static final Map<String, Map<String, Channel>> bound = new ConcurrentHashMap<>();
    /** topic and payload of every message the clients published */
    private static final List<String[]> received = new CopyOnWriteArrayList<>();
    private static final AtomicInteger connections = new AtomicInteger();
    private static final AtomicLong messageIds = new AtomicLong();
    private static EventLoopGroup group;
    private static Channel server;

    private PushServer() {
    }

    public static synchronized void start() throws InterruptedException {
        if (group != null)
            return;
        Web.route("/dns/publicIps", PushServer::publicIps);
        group = new NioEventLoopGroup(1);
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        channel.pipeline().addLast(MqttEncoder.INSTANCE, new MqttDecoder(), new Handler());
                    }
                }).bind("127.0.0.1", 6002).sync().channel();
    }

    public static synchronized void stop() {
        if (group == null)
            return;
        server.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        group = null;
        clients.clear();
        bound.clear();
        received.clear();
        connections.set(0);
    }

    /** The payloads the clients published on a topic, oldest first. */
    public static List<String> received(String topic) {
        List<String> payloads = new ArrayList<>();
        for (String[] message : received)
            if (message[0].equals(topic))
                payloads.add(message[1]);
        return payloads;
    }

    /** How many connections were accepted since start. */
    public static int connections() {
        return connections.get();
    }

    public static boolean isBound(String domain, String account) {
        return bound.containsKey(domain) && bound.get(domain).containsKey(account);
    }

    /** Closes every client connection, as a lost network would. */
    public static void dropClients() {
        for (Channel client : clients)
            client.close().syncUninterruptibly();
    }

    /** Pushes a message to the account on the connection it is bound on; false when it is not bound. */
    public static boolean specify(String domain, String account, String alert, String content) throws JSONException {
        Channel client = isBound(domain, account) ? bound.get(domain).get(account) : null;
        if (client == null)
            return false;
        publish(client, domain + "/specify", messages(account, alert, content));
        return true;
    }

    /** Pushes a message to every connected client. */
    public static void broadcast(String domain, String alert, String content) throws JSONException {
        for (Channel client : clients)
            publish(client, domain + "/broadcast", messages(null, alert, content));
    }

    private static String messages(String user, String alert, String content) throws JSONException {
        JSONObject message = new JSONObject().put("alert", alert).put("content", content);
        return new JSONArray().put(new JSONObject().put("msgId", String.valueOf(messageIds.incrementAndGet()))
                .put("user", user).put("timestamp", System.currentTimeMillis()).put("message", message)).toString();
    }

    /** The resolver: the addresses of the domain asked for. */
    private static void publicIps(HttpExchange exchange) throws IOException {
        JSONArray ips = new JSONArray();
        for (InetAddress address : InetAddress.getAllByName(Web.params(exchange).get("domain")))
            ips.put(address.getHostAddress());
        Web.reply(exchange, "{\"publicIps\":" + ips + "}");
    }

    private static void publish(Channel client, String topic, String payload) {
        client.writeAndFlush(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build());
    }

    private static void bind(String domain, String account, Channel client) {
        bound.computeIfAbsent(domain, d -> new ConcurrentHashMap<>()).put(account, client);
    }

    /** Answers a request: "<domain>/<type>" gets "<domain>/<type>ack" with its msgId, plain topics their own ack. */
    private static void answer(Channel client, String topic, String payload) throws JSONException {
        received.add(new String[] {topic, payload});
        JSONObject request = new JSONObject(payload);
        JSONObject reply = new JSONObject().put("code", 200);
        switch (topic) {
            case "ping":
                publish(client, "pong", "{}");
                return;
            case "uninstall":
                publish(client, "uninstallack", reply.toString());
                return;
            case "reconnect2":
                // users: "<domain>:<user>:<timestamp>:<signature>;...", broadcast: "<domain>:<timestamp>;..."
                for (String user : request.optString("users").split(";")) {
                    String[] parts = user.split(":");
                    if (parts.length >= 2)
                        bind(parts[0], parts[1], client);
                }
                StringBuilder domains = new StringBuilder();
                for (String domain : request.optString("broadcast").split(";"))
                    if (domain.contains(":"))
                        domains.append(domains.length() == 0 ? "" : ";").append(domain.split(":")[0]);
                publish(client, "reconnect2_ack", reply.put("domains", domains.toString()).put("users", "").toString());
                return;
        }
        int slash = topic.indexOf('/');
        if (slash < 0)
            return;
        String domain = topic.substring(0, slash);
        String type = topic.substring(slash + 1);
        switch (type) {
            case "bind":
            case "reg_bind":
                bind(domain, request.getString("account"), client);
                type = "bind";
                break;
            case "cancel_bind":
                if (bound.containsKey(domain))
                    bound.get(domain).remove(request.getString("user"));
                reply.put("user", request.getString("user"));
                break;
            case "register":
            case "reportInfo":
                break;
            default: // ordinary, ack: no answer
                return;
        }
        publish(client, domain + "/" + type + "ack", reply.put("msgId", request.getString("msgId")).toString());
    }

    private static final class Handler extends SimpleChannelInboundHandler<MqttMessage> {
        @Override
        protected void channelRead0(ChannelHandlerContext context, MqttMessage message) throws JSONException {
            switch (message.fixedHeader().messageType()) {
                case CONNECT:
                    clients.add(context.channel());
                    connections.incrementAndGet();
                    // Every CONNECT is accepted here whatever its protocol level, client id or
                    // credentials, whereas an MQTT 3.1.1 broker refuses a protocol level it does
                    // not support with a CONNACK return code of its own.
                    context.writeAndFlush(MqttMessageBuilders.connAck()
                            .returnCode(MqttConnectReturnCode.CONNECTION_ACCEPTED).build());
                    break;
                case PUBLISH:
                    MqttPublishMessage publish = (MqttPublishMessage) message;
                    // Every publish above QoS 0 gets a PUBACK here, QoS 2 included, whereas an
                    // MQTT 3.1.1 broker answers a QoS 2 publish with PUBREC and waits for PUBREL
                    // before the exchange is complete.
                    if (publish.fixedHeader().qosLevel() != MqttQoS.AT_MOST_ONCE)
                        context.writeAndFlush(MqttMessageBuilders.pubAck()
                                .packetId(publish.variableHeader().packetId()).build());
                    answer(context.channel(), publish.variableHeader().topicName(),
                            publish.payload().toString(StandardCharsets.UTF_8));
                    break;
                case PINGREQ:
                    context.writeAndFlush(new MqttMessage(
                            new MqttFixedHeader(MqttMessageType.PINGRESP, false, MqttQoS.AT_MOST_ONCE, false, 0)));
                    break;
                case DISCONNECT:
                    context.close();
                    break;
                // SUBSCRIBE, UNSUBSCRIBE and the acknowledgement packets get no answer in this
                // stub, whereas an MQTT 3.1.1 broker must reply to SUBSCRIBE with SUBACK and to
                // UNSUBSCRIBE with UNSUBACK.
                default:
                    break;
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext context) {
            clients.remove(context.channel());
            for (Map<String, Channel> accounts : bound.values())
                accounts.values().remove(context.channel());
        }
    }
}
