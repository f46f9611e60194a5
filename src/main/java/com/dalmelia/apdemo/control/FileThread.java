/*
 * Opens a blocking Netty TCP client connection from the given host to the file port. It frames
 * incoming bytes by a two-byte length field and hands each frame to FileHandler. buildConnect
 * holds the calling thread until the channel closes, then shuts down its event loop group. The
 * static channel it stores lets closeChannel, called from any thread, end that wait, while isOpen
 * reads FileHandler's static flag rather than the channel.
 */
package com.dalmelia.apdemo.control;

import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.util.LogMgr;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.net.InetSocketAddress;

/**
 * <br>
 * 类描述:TCP 通讯，用于发送接收，上传下载,串口透传数据 <br>
 */
public class FileThread {
    private String host;
    private static final int PORT = GlobalConfig.TCP_FILE_PORT;

    public FileThread(String host) {
        this.host = host;
    }

    /**
     * Static, so it is shared by every instance: the most recent successful connection is the one
     * closeChannel acts on.
     */
    private static SocketChannel socketChannel;

    /**
     * 连接
     */
    public void buildConnect() {
        EventLoopGroup eventLoopGroup = new NioEventLoopGroup();
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.group(eventLoopGroup);
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel socketChannel) throws Exception {
                // Frames are cut by the big-endian unsigned length at bytes 2-3, plus those four
                // header bytes, and nothing is stripped. For example, a length field of 16 yields
                // a 20-byte frame passed whole to FileHandler. A frame over 1 MiB raises an error
                // instead.
                socketChannel.pipeline().addFirst("framedecoder", new LengthFieldBasedFrameDecoder(1024 * 1024, 2, 2, 0, 0));

                socketChannel.pipeline().addLast(new FileHandler());

            }
        });
        try {
            // sync() waits for the connect and rethrows its failure cause, so an unreachable host
            // ends up in the catch block.
            ChannelFuture future = bootstrap.connect(new InetSocketAddress(host, PORT)).sync();
            if (future.isSuccess()) {
                socketChannel = (SocketChannel) future.channel();
                LogMgr.d("connect server  成功---------");
            } else {
                LogMgr.e("connect server  失败---------");
            }

            // Blocks here until the channel closes, whether from the peer or via closeChannel;
            // only then does finally release the event loop threads.
            future.channel().closeFuture().sync();

        } catch (Exception e) {
            LogMgr.e("无法连接:" + e);
           
            // On failure the TCP task is closed, and FileHandler's listener, if one is set, is
            // told that this port went inactive.
            TCPAsyncTask.getAsyncTask().close();
            if(FileHandler.connectState != null)
                FileHandler.connectState.channelInactiveTCP(PORT);
          
        } finally {
            eventLoopGroup.shutdownGracefully();
        }
    }

    /**
     * 主动关闭TCP链接
     */
    public static synchronized void closeChannel() {
        if (socketChannel != null) {
            LogMgr.e("文件传输主动断开");
            socketChannel.close();
            // Nulling the field makes a second call do nothing, and the method is synchronized so
            // that check and clear happen together.
            socketChannel = null;
        }
    }

    public static boolean isOpen() {
        return FileHandler.isConnect;
    }

}
