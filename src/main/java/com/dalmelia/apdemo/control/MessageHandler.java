/*
 * Handles the message connection's Netty events: it tracks a shared connected flag, gives the
 * channel context to ClientDataProcess on connect and clears it on drop or error, and forwards
 * every received frame's bytes to ClientDataProcess. It also updates the DataBuffer status text.
 * After each connect, it waits for the first heartbeat-type reply to decide whether
 * ClientDataProcess's heartbeat timer should run. Connection changes are reported through a static
 * TCPConnectState listener, set by setTCPConnectState and shared by all handler instances.
 */
package com.dalmelia.apdemo.control;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataBuffer;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * <br>
 * 类描述: 消息TCP通信业务处理 handler 类，处理机器人广播的消息<br>
 */
public class MessageHandler extends ChannelHandlerAdapter {
    
    /**
     * Static, so it reflects the latest channel event across all handler instances;
     * MessageThread.isOpen reads it.
     */
    public static boolean isConnect;
   
    public static boolean isReceive = false;//连接上后是否收到机器人的回复
    private static TCPConnectState connectState;
    
    /**
     * 连接成功检测
     */
    private boolean isFirstConnect = false;

    /**
     * Callback for connection changes, given the remote port taken from the channel's address.
     */
    public interface TCPConnectState {
        void channelInactiveTCP(int port);

        void channelActiveTCP(int port);
    }

    private SocketAddress address;
    private InetSocketAddress socket;

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        address = ctx.channel().remoteAddress();
        socket = (InetSocketAddress) address;
       
        ByteBuf data = null;
        try {
            data = (ByteBuf) msg;
            // Copies all readable bytes of the framed message into a fresh array, including the
            // length header, since the decoder strips nothing.
            byte[] receive = new byte[data.readableBytes()];
            data.readBytes(receive);// 从数据中读取反馈响应数据
            ClientDataProcess.getDataProcess().messageData(receive);
            connetSuccess(receive);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The handler consumes the buffer, so it releases it here whether or not processing
            // succeeded.
            ReferenceCountUtil.release(msg);
            data.clear();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        isConnect=false;
        LogMgr.e( "channelInactive");
        address = ctx.channel().remoteAddress();
        socket = (InetSocketAddress) address;

        ctx.channel().close();
        // Clears the context that channelActive handed over.
        ClientDataProcess.getDataProcess().setCtx01(null);
        DataBuffer.showtext = "中断了";
        // showtext0 keeps a running history: each connect appends 1 and each drop or error appends
        // 0, so connect, drop, connect adds "101".
        DataBuffer.showtext0 = DataBuffer.showtext0 + "0";
        LogMgr.e("端口号 " + socket.getPort() + " 中断连接了");
        ClientDataProcess.getDataProcess().closeTimer();
        ScanQRAsyncTask.getAsyncTask().setProgrammeRun(-1);
        LogMgr.e("中断连接了:" + TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
        // The listener hears of a drop only when isReceive is true; otherwise the inactive event
        // is only logged.
        if(connectState !=null && isReceive){
            connectState.channelInactiveTCP(socket.getPort());
        }

    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Unlike channelInactive, this path leaves the heartbeat timer alone and does not notify
        // the listener.
        super.exceptionCaught(ctx, cause);
        isConnect=false;
        LogMgr.e( "exceptionCaught:" + cause.getMessage());
        cause.printStackTrace();
        address = ctx.channel().remoteAddress();
        socket = (InetSocketAddress) address;
        ctx.channel().close();
        ClientDataProcess.getDataProcess().setCtx01(null);
        DataBuffer.showtext = "异常了";
        DataBuffer.showtext0 = DataBuffer.showtext0 + "0";
        LogMgr.e("端口号 " + socket.getPort() + " 连接异常");
        ScanQRAsyncTask.getAsyncTask().setProgrammeRun(-1);
        LogMgr.e("连接异常了:" + TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        LogMgr.d("channelActive");
        isConnect=true;
        // Arms the one-time heartbeat check in connetSuccess. MessageThread's initializer creates
        // a new handler for each channel, so this flag is per connection.
        isFirstConnect = true;
        address = ctx.channel().remoteAddress();
        socket = (InetSocketAddress) address;
        ClientDataProcess.getDataProcess().setCtx01(ctx);
        DataBuffer.showtext = "连接了";
        DataBuffer.showtext0 = DataBuffer.showtext0 + "1";
        LogMgr.d("端口号 " + socket.getPort() + " 连接上了");
        LogMgr.d("channelActive connectState:"+connectState);
        // Set true on every connect; MessageThread.closeChannel sets it false when the client
        // closes the channel itself.
        GlobalConfig.IS_RECONNECT=true;
        if(connectState !=null)
            connectState.channelActiveTCP(socket.getPort());
    }

    public static void setTCPConnectState(TCPConnectState state) {

        connectState = state;
    }

    /**
     * Acts only on the first heartbeat reply after connecting; once one matches, isFirstConnect is
     * cleared so later frames skip this. It saves the brain version, then starts the heartbeat
     * timer if getBrainVersion returns true and stops it otherwise.
     */
    private void connetSuccess(byte[] data) {
        if (isFirstConnect && data != null) {
            if (isHeartBearResp(data)) {
                isFirstConnect = false;
                DalmeliaService.service.saveBrainVersion();
                if (ClientDataProcess.getDataProcess().getBrainVersion()) {
                    ClientDataProcess.getDataProcess().startTimer();
                } else {
                    LogMgr.e("老版本心跳不计时");
                    ClientDataProcess.getDataProcess().closeTimer();
                }
            }
        }
    }

    /**
     * Bytes 5 and 6 hold the reply type, so the array must have at least seven bytes. The casts
     * are needed because Java bytes are signed: (byte) 0xA0 is -96. A frame with byte 5 = 0xA0 and
     * byte 6 = 0x12 therefore matches, whereas a comparison with the int 0xA0 (160) never would.
     */
    private boolean isHeartBearResp(byte[] data) {
        if ((data[5] == (byte) 0xA0 && data[6] == (byte) 0x04) ||
            (data[5] == (byte) 0xA0 && data[6] == (byte) 0x06) ||
            (data[5] == (byte) 0xA0 && data[6] == (byte) 0x12) ||
            (data[5] == (byte) 0xA0 && data[6] == (byte) 0x22)) {
            return true;
        }
        return false;
    }

}
