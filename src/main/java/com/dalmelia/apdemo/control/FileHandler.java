package com.dalmelia.apdemo.control;

import com.dalmelia.apdemo.util.LogMgr;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;

/**
 * <br>
 * 类描述: 文件通道（8890）的 handler：登记通道，连上后开始待发的文件，收到的帧交给 ClientDataProcess.fileData<br>
 */
public class FileHandler extends ChannelHandlerAdapter {

    /**
     * Shared by all file channels. It is not volatile, so other threads may see it late.
     */
    public static boolean isConnect;
    static TCPConnectState connectState;

    public interface TCPConnectState {
        void channelInactiveTCP(int port);

        void exceptionCaughtTCP(int port);

        void channelActiveTCP(int port);
    }

    public static void setTCPConnectState(TCPConnectState state) {
        connectState = state;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        isConnect = true;
        int port = ((InetSocketAddress) ctx.channel().remoteAddress()).getPort();
        LogMgr.d("文件通道 " + port + " 连接上了");
        // The context is registered before pending files start, so sendFileMessage can write to
        // this channel.
        ClientDataProcess.getDataProcess().setCtx02(ctx);
        if (connectState != null) {
            connectState.channelActiveTCP(port);
        }
        SendFileAsyncTask.getAsyncTask().sendFileMessage();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            ByteBuf data = (ByteBuf) msg;
            byte[] receive = new byte[data.readableBytes()];
            data.readBytes(receive);
            // fileData receives the bytes of one read, which need not match one whole frame.
            ClientDataProcess.getDataProcess().fileData(receive);
        } finally {
            // The buffer is reference counted. Releasing it in finally avoids a leak even when
            // fileData throws.
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        isConnect = false;
        ClientDataProcess.getDataProcess().setCtx02(null);
        int port = ((InetSocketAddress) ctx.channel().remoteAddress()).getPort();
        LogMgr.e("文件通道 " + port + " 中断连接了");
        if (connectState != null) {
            connectState.channelInactiveTCP(port);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        isConnect = false;
        LogMgr.e("文件通道异常:" + cause);
        // Closing an active channel also fires channelInactive. The listener then gets
        // exceptionCaughtTCP followed by channelInactiveTCP.
        ctx.channel().close();
        ClientDataProcess.getDataProcess().setCtx02(null);
        if (connectState != null) {
            connectState.exceptionCaughtTCP(((InetSocketAddress) ctx.channel().remoteAddress()).getPort());
        }
    }
}
