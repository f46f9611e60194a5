/*
 * Opens a blocking Netty TCP client connection from the given host to the long-links port,
 * splitting incoming bytes by a two-byte length field and passing each frame to a new
 * MessageHandler. buildConnect holds the calling thread until the channel closes, then shuts down
 * its event loop group. On failure it reports to the QR scan task, shows a connect-failed dialog
 * and closes UDP sockets, unless isScanConnect is set. The static channel lets closeChannel end
 * the connection from another thread.
 */
package com.dalmelia.apdemo.control;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.util.ActivityUtils;
import com.dalmelia.apdemo.util.DialogActivityConfig;
import com.dalmelia.apdemo.util.GlobalConfig;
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
 * 类描述:TCP 通讯，用于录制广播,扫描过程中验证（主要区分连接成功的时机：扫描过程中验证和程序验证） <br>
 */
public class MessageThread {
    /**
     * Static, so setting it changes the failure handling of every instance until it is reset.
     */
    public static boolean isScanConnect = false;
    
    private String host;
    private static final int PORT = GlobalConfig.TCP_LONG_LINKS_PORT;

    public MessageThread(String host) {
        this.host = host;
    }

    private static SocketChannel socketChannel;

    /**
     * 连接
     */
    public void buildConnect() {
        LogMgr.e("开始连接");
        EventLoopGroup eventLoopGroup = new NioEventLoopGroup();
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.group(eventLoopGroup);
        // The explicit address passed to connect below is the one used; this default only applies
        // to a no-argument connect.
        bootstrap.remoteAddress(host,PORT);
        LogMgr.d("#### buildConnect host = "+host+":10086");
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel socketChannel) throws Exception {

                // Cuts frames by the big-endian unsigned length at bytes 2-3, plus those four
                // header bytes, which stay in the frame. For example, a length of 8 yields a
                // 12-byte frame. A frame over 1 MiB raises an error, which reaches
                // MessageHandler.exceptionCaught.
                socketChannel.pipeline().addFirst("framedecoder", new LengthFieldBasedFrameDecoder(1024 * 1024, 2, 2, 0, 0));
                socketChannel.pipeline().addLast(new MessageHandler());

            }
        });
        try {
            // sync() rethrows a failed connect's cause, which sends it to the catch block.
            ChannelFuture future = bootstrap.connect(new InetSocketAddress(host, PORT)).sync();
            if (future.isSuccess()) {
                socketChannel = (SocketChannel) future.channel();
                LogMgr.d("connect server  成功---------");
            } else {
                LogMgr.e("connect server  失败---------");
            }

            // Waits here until the channel closes, through closeChannel or a peer drop.
            future.channel().closeFuture().sync();

        } catch (Exception e) {
            LogMgr.e(">>>> buildConnect 无法连接:" + e);
            if (!isScanConnect) { //有将创建扫描二维的MessageThread类，这里要区分是实例化的是点击开始后的还是打开二维界面的
                showConnFailedDialog();
                LogMgr.d(">>>> QRCallBack buildConnect:onFailure ");
                // Reports failure code 1 to the scan task, then closes all UDP sockets.
                ScanQRAsyncTask.getAsyncTask().onFailure(1, "无法连接");
                UDPAsyncTask.getAsyncTask().closeAllSocket();
            }
         
        } finally {
            eventLoopGroup.shutdownGracefully();
        }
    }

    private void showConnFailedDialog() {
        // Turns off the scan task's auto-reconnect before the broadcast asks the UI to show the
        // connect-failed dialog.
        ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
        ActivityUtils.sendBroadCast(ScanQRAsyncTask.getAsyncTask().mContext, DialogActivityConfig.BROADCAST_EVENT_SHOW_CONNECT_FAILED);
    }

    /**
     * 主动关闭TCP链接
     */
    public static synchronized void closeChannel() {
        try {
            if (socketChannel != null && socketChannel.isOpen()) {
                LogMgr.e("主动断开");
                // Cleared only on this client-side close; MessageHandler.channelActive sets it
                // true again on the next connect.
                GlobalConfig.IS_RECONNECT=false;
                socketChannel.close();
                socketChannel = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public  static boolean isOpen(){
      // Reports MessageHandler's static flag, which follows channel events, not this class's
      // channel field.
      return MessageHandler.isConnect;
    }
}
