/*
 * Starts a RocketMQ name server and one broker, each on a free local port, with all their files
 * under a new temporary directory. It returns the name server's address, which ExampleConfig puts
 * into its ONS properties. The address is kept in namesrvAddr, and start is synchronized, so
 * however many beans or test classes call it, the servers start once per JVM.
 */
package com.jalvivia.base.services;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;

/**
 * Apache RocketMQ's name server and broker, started in this JVM on 127.0.0.1 in place of Aliyun ONS,
 * for the tests and the example. Both stop when the JVM exits.
 */
public class LocalBroker {

    /**
     * This stays null until both servers are running, because it is set only at the end of start.
     * A start that throws therefore leaves it null.
     */
    private static String namesrvAddr;

    /** starts the name server and the broker once, and returns the name server's address */
    public static synchronized String start() throws Exception {
        if (namesrvAddr != null) {
            return namesrvAddr;
        }
        // The remoting version property is set to the library's current version before any server
        // or client object is built.
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        // Each JVM gets a new directory, so no stored messages or configs from an earlier run are
        // read.
        File dir = Files.createTempDirectory("rocketmq").toFile();

        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setKvConfigPath(new File(dir, "kvConfig.json").getPath());
        namesrvConfig.setConfigStorePath(new File(dir, "namesrv.properties").getPath());
        NettyServerConfig namesrvServer = new NettyServerConfig();
        // The address below is built from the port read back from this config.
        namesrvServer.setListenPort(freePort());
        NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvServer);
        namesrv.initialize();
        namesrv.start();
        String addr = "127.0.0.1:" + namesrvServer.getListenPort();

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setBrokerIP2("127.0.0.1");
        brokerConfig.setNamesrvAddr(addr);
        // Auto-creating topics and subscription groups lets the producer and consumer use mq.topic
        // and GID_BACKEND without setting them up first.
        brokerConfig.setAutoCreateTopicEnable(true);
        brokerConfig.setAutoCreateSubscriptionGroup(true);
        NettyServerConfig brokerServer = new NettyServerConfig();
        brokerServer.setListenPort(freePort());
        MessageStoreConfig store = new MessageStoreConfig();
        store.setStorePathRootDir(new File(dir, "store").getPath());
        store.setStorePathCommitLog(new File(dir, "store/commitlog").getPath());
        // 16 << 20 is 16,777,216 bytes (16 MiB) per commit log file; the smaller hash slot and
        // index counts below keep each index file small too.
        store.setMappedFileSizeCommitLog(16 << 20);
        store.setMaxHashSlotNum(10000);
        store.setMaxIndexNum(40000);
        BrokerController broker = new BrokerController(brokerConfig, brokerServer, new NettyClientConfig(), store);
        broker.initialize();
        broker.start();
        namesrvAddr = addr;
        return addr;
    }

    private static int freePort() throws Exception {
        // Port 0 makes the OS pick any free port. try-with-resources closes the socket, and only
        // its number is kept.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
