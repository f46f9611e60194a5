/*
 * Builds and parses the framed byte protocol and supplies byte-order conversion helpers. A frame
 * is 0xAA 0x55, a 2-byte big-endian length, a body and a 1-byte checksum. The length counts the
 * body plus the checksum. In the body, bytes 0 to 2 are type, command type and command, bytes 3 to
 * 6 are reserved, and parameters start at body offset 7, which is frame offset 11. buildProtocol
 * writes this layout, and dataVerify, getData and getFullData check it and pull it apart. The
 * remaining helpers mix little-endian and big-endian orders, noted on each method.
 */
package com.dalmelia.apdemo.data;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

public class DataProcess {

    /**
     * 添加协议最终头部分
     * */
    public static byte[] buildProtocol(byte typeId,byte comandTypeId,byte commandId,byte[] paramData){
        byte[] dataStree = paramData;
        byte[] sendbuff = null;
        if (paramData == null) {
            // Body with no parameters is exactly the 7 fixed bytes, giving a 12-byte frame after
            // addProtocol.
            sendbuff = new byte[7];
            sendbuff[0] = typeId;
            sendbuff[1] = comandTypeId;
            sendbuff[2] = commandId;
            sendbuff = addReserveData(typeId,comandTypeId,commandId,sendbuff);
            sendbuff = addProtocol(sendbuff);
        } else {
            sendbuff = new byte[7 + dataStree.length];
            sendbuff[0] = typeId;
            sendbuff[1] = comandTypeId;
            sendbuff[2] = commandId;
            sendbuff = addReserveData(typeId,comandTypeId,commandId,sendbuff);
            // Parameters go after the 3 id bytes and 4 reserved bytes.
            System.arraycopy(dataStree, 0, sendbuff, 7, dataStree.length);
            sendbuff = addProtocol(sendbuff);
        }

        return sendbuff;
    }



    /**
     * 添加保留数据 1Byte
     **/
    public static byte[] addReserveData(byte typeId,byte commandTypeId,byte commandId,byte[] paramData) {

        // Only command type 0x00 with command 0x00 marks body byte 4; every other reserved byte
        // stays zero.
        if(commandTypeId == 0x00 && commandId == 0x00){
            //保留字节置1
            paramData[4] = 1;
        }
        return paramData;
    }

    /**
     * 添加protocol 和长度部分
     **/
    public static byte[] addProtocol(byte[] sendbuff) {
        // Example: a 7-byte body gives size 12, and the length field is 12 - 4 = 8, written as
        // bytes 0x00 0x08.
        int size = 4+1+sendbuff.length;
        byte[] allsendbuff = new byte[size];
        allsendbuff[0] = (byte) 0xAA;
        allsendbuff[1] = (byte) 0x55;
        allsendbuff[3] = (byte)((size-4)&0xff);
        allsendbuff[2] = (byte)(((size-4)>>8)&0xff) ;
        System.arraycopy(sendbuff, 0, allsendbuff, 4, sendbuff.length);
        //添加校验
        byte check = 0;
        // Sums every byte except the last with byte overflow, so the checksum is the sum modulo
        // 256.
        for (int i = 0; i < allsendbuff.length - 1; i++) {
            check += allsendbuff[i];
        }
        allsendbuff[allsendbuff.length-1] = (byte) (check&0xFF);
        return allsendbuff;
    }

    /**
     * 校验协议头和长度，不合格返回null
     **/
    public static byte[] dataVerify(byte[] buff,int length) {
        // length is the number of valid bytes in buff; the copy keeps only those.
        if (buff == null || length < 4 || length > buff.length) {
            return null;
        }
        byte[] data = new byte[length];
        System.arraycopy(buff, 0, data, 0, data.length);
        // 12 bytes is the smallest frame buildProtocol can produce.
        if (buff.length < 12 || data[0] !=(byte)0xAA || data[1] != (byte)0x55) {
            return null;
        }
        byte[] lenByte = new byte[2];
        System.arraycopy(data, 2, lenByte, 0, 2);
        int len = Utils.ProtocolByteToInt(lenByte);
        // A full frame is len + 4 bytes, so a shorter read is treated as incomplete.
        if (length < (len + 4)) {
            return null;
        }
        return data;
    }



    public static byte[] getData(byte[] buff){
        byte[] data;
        if (buff == null || buff.length < 4) {
            return null;
        }
        // Buffers without the 0xAA 0x55 header are returned as their first 56 bytes; buff must
        // hold at least 56 bytes or arraycopy throws.
        if(buff[0] !=(byte)0xAA || buff[1] != (byte)0x55){
            LogMgr.e("老协议");
            data = new byte[56+0];
            System.arraycopy(buff, 0, data, 0, data.length);
            return data;
        }
        byte[] lenByte = new byte[2];
        System.arraycopy(buff, 2, lenByte, 0, 2);
        int len = byteToInt(lenByte, 0);
        // len counts 7 body bytes, the parameters and 1 checksum, so the parameter length is len -
        // 8; for example len 12 yields 4 bytes copied from offset 11.
        if (len < 8 || buff.length < len + 3) {
            return null;
        }
        data = new byte[len - 8];
        System.arraycopy(buff, 11, data, 0, data.length);
        return data;
    }

    public static byte[] getFullData(byte[] buff){
        byte[] data = null;
        if (buff == null || buff.length < 4) {
            return null;
        }
        // Unlike getData, a buffer without the header yields null here.
        if(buff[0] !=(byte)0xAA || buff[1] != (byte)0x55){
            LogMgr.e("老协议");
            data = new byte[56+0];
            System.arraycopy(buff, 0, data, 0, data.length);
            return null;
        }
        byte[] lenByte = new byte[2];
        System.arraycopy(buff, 2, lenByte, 0, 2);
        int len = byteToInt(lenByte, 0);
        // Returns exactly header plus length, so trailing bytes from a longer read are dropped.
        if (buff.length < len + 4) {
            return null;
        }
        data = new byte[len + 4];
        System.arraycopy(buff, 0, data, 0, data.length);
        return data;
    }

    /** byte数组 ----> string**/
    public static String bytesToString(byte[] b,int start,int end){
        // end is inclusive; decoding uses the platform default charset.
        int len=end-start+1;
        byte[] bs=new byte[len];
        System.arraycopy(b, start, bs, 0, len);
        String s=new String(bs);
        return s;
    }
    /** byte数组 ----> int (一字节int)**/
    public static int bytesToInt1(byte[] b,int start){
        int r=0;
        r=b[start]&0xFF;
        return r;
    }

    /** byte数组 ----> int (2字节int)**/
    public static int bytesToInt2(byte[] b,int start){
        // Little-endian: b[start] is the low byte, so {0x34, 0x12} gives 0x1234.
        int r=bytesToInt1(b, start);
        r=r| (  (bytesToInt1(b, start+1)<<8)   );
        return r;
    }

    /** byte数组 ----> int (3字节int)**/
    public static int bytesToInt3(byte[] b,int start){
        int r=bytesToInt2(b, start);
        r=r| (  (bytesToInt1(b, start+2)<<16)  );
        return r;
    }


    /** byte数组 ----> int (4字节int)**/
    public static int bytesToInt4(byte[] b,int start){
        int r=bytesToInt3(b, start);
        r=r| (  (bytesToInt1(b, start+3)<<24)  );
        return r;
    }


    /** byte数组 ----> short**/
    public static short bytesToShort2(byte[] b,int start){
        // The cast keeps the low 16 bits, so 0xFFFF becomes -1.
        short r= (short) bytesToInt2(b, start);
        return r;
    }

    /** byte数组 ----> float数据**/
    public static float bytesToFloat4(byte[] b,int start){
        int readInt=bytesToInt4(b, start);
        float readFloat = Float.intBitsToFloat(readInt);
        return readFloat;
    }

    public static long bytesToLong8(byte[] b,int start){
        // Little-endian over 8 bytes; each byte is masked as a long before shifting so no sign
        // bits spread.
        long r = b[start] & 0xffL;
        r = r | (b[start + 1] & 0xffL) << 8;
        r = r | (b[start + 2] & 0xffL) << 16;
        r = r | (b[start + 3] & 0xffL) << 24;
        r = r | (b[start + 4] & 0xffL) << 32;
        r = r | (b[start + 5] & 0xffL) << 40;
        r = r | (b[start + 6] & 0xffL) << 48;
        r = r | (b[start + 7] & 0xffL) << 56;
        return  r;
    }

    /**转byte数组**/
    /**int ----> byte数组**/
    public static byte[] intToByteArray(int i) {
        // Little-endian, the same order that bytesToInt4 reads back.
        byte[] result = new byte[4];
        // 由低位到高位
        for(int m=0;m<result.length;m++){
            result[m] = (byte)( (i >> m*8) & (0xFF) );

        }
        return result;
    }
    // int to byte // 按第几个字节获取
    public static byte intTobyte(int info,int AllCount,int nowID){

        //先区分几位byte   循环移位
        if(AllCount < 1 || nowID < 1) return (byte)0x00;
        // nowID counts bytes from the low end; for example info 0x1234 with nowID 2 gives 0x12,
        // and AllCount outside 1 to 4 gives 0.
        switch(AllCount){
            case 1:
                return (byte)(info>>((nowID-1)*8));
            case 2:
                return (byte)(info>>((nowID-1)*8));
            case 3:
                return (byte)(info>>((nowID-1)*8));

            case 4:
                return (byte)(info>>((nowID-1)*8));

            default:
                return 0x00;
        }
    }

    /**byte数组----> int**/
    public static int byteToInt(byte[] buff, int start) {
        int int_1 = 0;
        int int_2 = 0;
        int_1 = buff[start]&0xFF;
        int_2 = buff[start + 1]&0xFF;
        // Big-endian, the order used by the frame length field; {0x00, 0x0C} gives 12.
        int lenth = (int_1 << 8) | int_2;
        return lenth;
    }

    public static int byteToInt4(byte[] b,int start){
        // Big-endian, the reverse of bytesToInt4.
        int r = (b[start] & 0xff) << 24;
        r = r | (b[start + 1] & 0xff) << 16;
        r = r | (b[start + 2] & 0xff) << 8;
        r = r | (b[start + 3] & 0xff);
        return  r;
    }
    /**浮点数据----> int**/
    public static int floatToInt(float fdata){
        int readInt=Float.floatToIntBits(fdata);
        return readInt;
    }

    /**浮点数据----> byte数组**/
    public static byte[] floatTobyte(float fdata){
        int fbit=floatToInt(fdata);
        byte[] abyte=new byte[4];
        for(int i=0;i<abyte.length;i++){
            // Big-endian: abyte[0] holds the top 8 bits of the IEEE 754 bits, so bytesToFloat4,
            // which reads little-endian, does not reverse it.
            abyte[i]= (byte)(fbit>>(24-i*8));
        }
        return abyte;
    }

    public static byte[] longTobyte(long num){
        byte[] byteNum=new byte[8];
        for(int i=0;i<8;i++){
            // Little-endian, matching bytesToLong8.
            byteNum[i]=(byte)(num>>(i*8));
        }
        return byteNum;
    }

    public static byte[] versionToByte4(String version) {
        byte[] data = new byte[4];
        if (version == null || version.isEmpty()) {
            LogMgr.e("版本号格式不对");
            return data;
        }
        // Example: "1.2.3" splits into 3 parts and returns {1, 2, 3, 0}; a non-numeric part makes
        // Integer.valueOf throw NumberFormatException.
        String[] strings = version.split("\\.");
        if (strings == null || strings.length < 1 || strings.length > 4) {
            LogMgr.e("版本号格式不对");
            return data;
        }
        byte[] temp = new byte[strings.length];
        for (int i = 0; i < strings.length; i++) {
            // Only the low 8 bits are kept, so 200 is stored as -56 and 300 as 44.
            temp[i] = Integer.valueOf(strings[i]).byteValue();
        }
        System.arraycopy(temp, 0, data, 0, temp.length);
        return data;

    }


    public static String byte4ToVersion(byte[] version) {
        StringBuffer sb = new StringBuffer();
        // Masking with 0xFF reads each byte as 0 to 255, so a stored -56 prints as 200; the array
        // needs at least 4 bytes.
        sb.append(version[0]&0xFF);
        sb.append(".");
        sb.append(version[1]&0xFF);
        sb.append(".");
        sb.append(version[2]&0xFF);
        sb.append(".");
        sb.append(version[3]&0xFF);
        return  sb.toString();
    }

    public static String byte4ToVersionFomart(byte[] version) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%02d",version[0]&0xFF));
        sb.append(".");
        sb.append(String.format("%02d",version[1]&0xFF));
        sb.append(".");
        sb.append(String.format("%02d",version[2]&0xFF));
        sb.append(".");
        sb.append(String.format("%02d",version[3]&0xFF));
        return  sb.toString();
    }

}
