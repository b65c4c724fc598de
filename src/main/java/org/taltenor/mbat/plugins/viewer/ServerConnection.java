/*
 * Abstract base for a runnable socket-channel connection, which subclasses complete by
 * implementing processData. sendData writes a buffer to the channel when a socket is open and then
 * sets cmdPending. disconnect closes the socket, if any, and sets gameOver. The Char4 helper
 * converts among four-character codes, byte arrays and big-endian ints.
 */
package org.taltenor.mbat.plugins.viewer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public abstract class ServerConnection implements Runnable { 

	protected InetSocketAddress itsAddress;
	protected SocketChannel itsSocket;
	protected boolean gameOver = false;
	protected Taltenor itsHandler;
	protected String userAgent;
	protected boolean cmdPending = false;
	
	// Four-byte code, most significant byte first
	public static class Char4 {
		public byte[] data = new byte[4];
		public Char4(String init) { 
			for(int i=0; i < 4; i++) {
				data[i] = (byte)init.charAt(i);
			}
		}
		public Char4(int value) {
			// The unsigned shift keeps the top byte from sign-extending; for example, 0x01020304
			// yields the bytes 1, 2, 3, 4.
			data[0] = (byte)((value & 0xff000000) >>> 24);		
			data[1] = (byte)((value & 0x00ff0000) >> 16);	
			data[2] = (byte)((value & 0x0000ff00) >> 8);
			data[3] = (byte)(value & 0x000000ff);	
		}
		public Char4(byte[] init) { 
			// Keeps the given array without copying it, so later changes to that array show
			// through.
			data = init;
		}
		public int toInt() { 
			int result = 0;
			for (int i=0; i < 4; i++) { 
				// Masking with 0xff treats each byte as unsigned, so a byte of -1 adds 255 instead
				// of subtracting.
				result =(result * 256) + (data[i] & 0xff);
			}
			return result;
		}

		public String toString() { 
			return new String(data);
		}
	};
	
	public ServerConnection(InetSocketAddress address) {
		itsAddress = address;
		itsSocket = null;
		userAgent = "MBAT Taltenor Viewer v1.0";
	}
	public ServerConnection() {
		itsAddress = null;
		itsSocket = null;
		userAgent = "MBAT Taltenor Viewer v1.0";
	}
	public void setServerAddress(InetSocketAddress address) { itsAddress = address; }
	public void setHandler(Taltenor handler) {itsHandler = handler; }
	public abstract void processData(ByteBuffer data);

	public void sendData(ByteBuffer theData) { 
		if(theData == null) { 
			;  // do nothing
		} else {
			try {
				if(itsSocket != null) { 
					itsSocket.write(theData);
					cmdPending = true;
				}
				// Resets the position to zero so the same buffer can be sent again, whether or not
				// a socket was open.
				theData.rewind();
			} catch(IOException e) { 
				theData.limit();
				e.printStackTrace();
			}
		}
	}
	
	public boolean matches(InetSocketAddress test) { 
		return test.equals(itsAddress);
	}
	
	public void disconnect() {
		if(itsSocket != null) {
			try {
				itsSocket.socket().close();
			} catch(IOException e) { 
				System.out.println("Exception while closing socket: "+e.toString());
			}
		}
		gameOver = true;
	}
}
