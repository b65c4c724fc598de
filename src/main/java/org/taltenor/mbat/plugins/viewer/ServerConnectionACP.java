package org.taltenor.mbat.plugins.viewer;

import java.awt.Color;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

// This is a connection that understands the ACP protocol
public class ServerConnectionACP extends ServerConnection 
{
	// Tags needed for ACP protocol handling
	protected Char4 acpTag = new Char4("acp ");
	/**
	 * Accepted alongside "acp " as a message header in processData, but this class never sends it.
	 */
	protected Char4 itpTag = new Char4("itp ");
	protected Char4 errTag = new Char4("err ");
	protected Char4 logITag = new Char4("logI");
	protected Char4 logOTag = new Char4("logO");
	protected Char4 alstTag = new Char4("alst");
	protected Char4 atlsTag = new Char4("atls");
	protected Char4 sizeTag = new Char4("size");
	protected Char4 posnTag = new Char4("posn");
	protected Char4 axisTag = new Char4("axis");
	protected Char4 sessTag = new Char4("sess");
	protected Char4 dataTag = new Char4("data");
	protected Char4 zoomTag = new Char4("zoom");
	protected Char4 vnamTag = new Char4("vnam");
	protected Char4 vlstTag = new Char4("vlst");
	protected Char4 vselTag = new Char4("vsel");
	protected Char4 vdrwTag = new Char4("vdrw");
	protected Char4 cnamTag = new Char4("cnam");
	protected Char4 clstTag = new Char4("clst");
	protected Char4 cselTag = new Char4("csel");
	protected Char4 cdrwTag = new Char4("cdrw");
	protected Char4 userTag = new Char4("user");
	protected Char4 passTag = new Char4("pass");
	
	private boolean verbose = false;

        // Track the incoming and outgoing sequence numbers, so that server-side processing can be properly sync'ed.
        protected int inSequence = 0;
        protected int outSequence = 0;

    /**  The name of the dataset. */
    protected String setName = null;

	/**
	 * Constructor that creates a connection without an address, 
	 * so run() does not try to connect to a server.
	 *
	 */
	public ServerConnectionACP() {
		super();
	}

	/**  The constructor that allows us to specify a 
	 * InternetAddress to connect to during 
	 * the run() method.
	 * @param address
	 */
	public ServerConnectionACP(InetSocketAddress address) {
		super(address);
	}
	
	/**
	 * The constructor that initializes the object with an 
	 * address of the object to connect to.   This is 
	 * the constructor that should be called when an 
	 * object will launch its own thread.
	 *
	 * @param address InternetAddress - the address to connect to
	 * @param handler Taltenor the viewer that receives the server's data
	 * @param itsSet String the name of the set to pick, if available
	 */
	public ServerConnectionACP(InetSocketAddress address, 
                                   Taltenor handler, 
				   String itsSet) 
        {
		super(address);
		setHandler(handler);
		setName = itsSet;
	}
	
	/**
	 * The main thread for the server connection.
	 *
	 *   1) connect to the server
	 *   2) send requests
	 *   3) wait for the server to respond
	 */
    @Override
    public void run() 
    {
		// These states only choose which verbose message is printed when an IOException escapes.
		final int startState = 0;
		final int loginState = 1;
		final int connectedState = 2;

		int status = startState; // keeps track of where in communication we 
								 // are having issues
		
		try {
			if (itsAddress != null) 
			{
				itsSocket = SocketChannel.open();
				itsSocket.configureBlocking(true);
				try
				{
					itsSocket.connect(itsAddress);
					itsHandler.successfulConnectACP(itsAddress);
					itsSocket.socket().setReceiveBufferSize(4096);
					status = loginState;

					// Send login information
					ByteBuffer buffer = ByteBuffer.allocate(128);
					buffer.clear();
					
					// send "acp " to signify the ACP session is beginning
					buffer.put(acpTag.data); // "acp " string
					buffer.putInt(1);        // number of tags
					buffer.put(logITag.data); // "logI" string
					// The payload length is rounded up to a multiple of 4, e.g. a 10-character
					// user agent gives 12.
					int uaLen = 4 * ((userAgent.length() + 3) / 4);
					buffer.putInt(uaLen);
					// After the 16 header bytes the 128-byte buffer has 112 bytes left, so a
					// longer encoded user agent overflows it.
					buffer.put(userAgent.getBytes());
					buffer.flip();
					
					sendData(buffer); // send buffer to server
					status = connectedState;

                    // Set up buffers and maintain bookkeeping
                    int buffSize = 8192;
					ByteBuffer inBuffer = ByteBuffer.allocate(buffSize);
					int bytesRead = 0;

					// Set the timeout for reading data from a socket to 10 sec
					// for real. if this is set to 0 (or is not set at all)
					// the thread will hang waiting for data when communication
					// is lost.  Better to have a timeout value in case a 
					// connection gets severed in an unorderly fashion 
					// (e.g. someone cuts a cable, a router goes down, 
					// somebody trips over the power cord, etc)
					try {
						itsSocket.socket().setSoTimeout(1000 * 10);
					}
					catch(SocketException se) {
						System.err.println("SocketException while trying to set timeout");
					}
					// Reading through the socket's input stream instead of the channel lets the
					// timeout above apply, so a stalled read raises SocketTimeoutException.
					ReadableByteChannel timedIn = Channels.newChannel(itsSocket.socket().getInputStream());

                    // Monitor socket status and process incoming data
                    while (!gameOver) 
					{
						try {
							// A negative count means the server closed the stream, which ends the
							// loop.
							bytesRead = timedIn.read(inBuffer);
							if (bytesRead < 0)
								break;
							// Any completed read, even one of zero bytes, clears the
							// pending-command flag.
							cmdPending = false;
							if (bytesRead > 0) 
							{
								inBuffer.flip();
								processData(inBuffer);
							}

							// The inBuffer may be drained or unchanged after processing,
							//   depending on whether insufficient data was received to process.
							//   Therefore, the amount of data remaining in inBuffer should be
							//   checked and acted upon.
							if (inBuffer.remaining() == 0) 
							{
								inBuffer.clear();
							} 
							else 
							{
								// processData may leave a partial option unread; compact moves it
								// to the front so the next read appends after it.
								inBuffer.compact();
							}
						} catch (SocketTimeoutException ste) {
							// An idle timeout is silent. The warning only shows when the handler
							// reports no connection or a command is still pending, and only the
							// first case ends the loop.
							if (!itsHandler.isConnected() || cmdPending) 
							{
								String errMsg = "The server at "
									+ itsAddress.getHostName() + " is not responding";
								JOptionPane.showMessageDialog(null, errMsg);
								gameOver = !itsHandler.isConnected();
								cmdPending = false;
							}
						}
                    }

					// Reached when gameOver is set or the server closes the stream.
					itsSocket.socket().close();
				} catch (IOException e) {
					String errMsg = "Can not connect to the server:\n" + itsAddress.getHostName();
					JOptionPane.showMessageDialog(null, errMsg);
					itsHandler.socketClosed();
				}
			}
		} catch (IOException e) {
			if (verbose) {
				switch (status) {
				case startState:
				   System.out.println("Failed to make connection to host "
									   + itsAddress.getHostName());
				   System.out.println("   with exception: " + e.toString());
				   break;
				case loginState:
				   System.out.println("Failed to trying to login to host "
									  + itsAddress.getHostName());
				   System.out.println("   with exception: " + e.toString());
				   break;
				default:
				   System.out.println("Failed in communication with host "
									  + itsAddress.getHostName());
				   System.out.println("   with exception: " + e.toString());
				   break;
				}
				e.printStackTrace();
			}
		} catch (ReadOnlyBufferException e) {
			if (verbose) {
				System.out.println("ServerConnectionACP.run(): Attempted write operation on read-only buffer");
			}
		}
	}

	/**
	 * Process data in a buffer into the communication object.
	 *
	 */
	@Override
	public void processData(ByteBuffer theData) 
	{
		theData.mark();
		
		// Each message starts with 8 bytes: the protocol word and the number of options that
		// follow.
		while (theData.remaining() >= 8) 
		{
			int protocol = theData.getInt();
			
			// An unrecognised word is dropped and scanning resumes 4 bytes later, without reading
			// an option count.
			if (acpTag.toInt() != protocol
				&& itpTag.toInt() != protocol)
				continue;
			
			int opt = 0;
			int numOpts = theData.getInt();
			
			for (int i = 0; i < numOpts; i++)
			{
                boolean complete = true;
                // Marks the start of this option so an incomplete one can be replayed from its tag
                // once more bytes arrive.
                theData.mark();

				// With fewer than 4 bytes, opt stays 0 and complete is false, so no handler runs
				// and the refill below takes over.
				if (theData.remaining() < 4)
				{
					if (verbose) {
						System.out.println("Inbound buffer exhausted while processing option "
											+ i + "(" + opt + ")" + " of " + numOpts);
					}
					opt = 0;
					complete = false;
				}
				else
					opt = theData.getInt();
				
				try {
				if (opt == dataTag.toInt())
					complete = processImageData(theData);
				else if (opt == sessTag.toInt())
					complete = processSessionSetup(theData);
				else if (opt == errTag.toInt())
				{
					// If verbose output has not been asked for, just go on our merry way
					if (verbose)
						System.out.println("error received");
					complete = skipBlock(theData);
				}
				else if (opt == alstTag.toInt())			
				{
					complete = processAtlasList(theData);
				}
				else if (opt == vlstTag.toInt())
				{
					complete = processVOIList(theData);
				}
				else if (opt == clstTag.toInt())
				{
					complete = processChannelList(theData);
				}
				else if (opt == sizeTag.toInt())
				{
                                    if (verbose)
					System.out.println("unhandled size tag");
                                    complete = skipBlock(theData);
				}
				else if (complete)
					complete = skipBlock(theData);
				} catch (BufferUnderflowException e) {
					complete = false; // the block's head is not all in yet
				}

                // If any single component is incomplete, then
                //  reset the buffer to the beginning of the
                //  incomplete component, read in more data from 
                //  the socket, and try again from the beginning
                //  of the incomplete component.
                if (!complete)
                {
                   theData.reset();
                   // compact moves the incomplete option to the front and the read appends after
                   // it; flip makes the whole option readable again.
                   theData.compact();

                   int br = -1;
                   try {
                     // If the buffer is already full the read returns 0 and the session ends, so
                     // an option longer than the 8192-byte buffer from run() is never processed.
                     br = itsSocket.read(theData);
                   } catch (IOException e) {
					  if (verbose) {
						System.out.println("An IOException occured trying to read more data from the socket: "
										   + e.toString());
					  }
                   }
                   theData.flip();
                   if (br > 0) {
                      // Repeats the same option index against the enlarged data.
                      i--;
                   } else {
                      // End of stream, a zero-byte read or a read error all end the session.
                      gameOver = true;
                      return;
                   }
                }
			}
		}
	}

	// Skip over the length and payload of a block that is not interpreted
	private boolean skipBlock(ByteBuffer theData)
	{
		// A negative length, or one beyond the buffered bytes, reports the block as incomplete
		// without moving past the payload.
		int len = theData.getInt();
		boolean success = len >= 0 && len <= theData.remaining();
		if (success)
			theData.position(theData.position() + len);
		return success;
	}

	/**
		* Utility function to pull a pascal string out of a ByteBuffer
		*
		*/
	   public String extractString(ByteBuffer data)
	   {
		  String result = null;
		  try
		  {
			 // The length is a single unsigned byte, so names hold at most 255 bytes.
			 int nameLen = data.get() & 0xFF;
			 byte [] nameChars = new byte[nameLen];
			 data.get(nameChars); // read in the name of the atlas
			 // Decoded with the platform default charset.
			 result = new String(nameChars);
			 // The length byte plus the name is padded to a multiple of 4, e.g. a 5-byte name
			 // takes 6 bytes plus 2 padding bytes.
			 int padding;
			 if ((nameLen + 1) % 4 == 0)
				padding = 0;
			 else
				padding = 4 - ((nameLen + 1) % 4);

			 // run through the padding at the end of the filename
			 for (int i = 0; i < padding; i++)
				data.get();
		  } catch (BufferUnderflowException e) {
             if (verbose) {
              System.out.println("BufferUnderflowException while extracting a pascal string");
             }
			  // A short name leaves result null; short padding still returns the name already
			  // read.
			  return result;
		  }
		  

		  return result;
	   }
	
	   /**
			* Utility function to pull a C string out of a ByteBuffer
			*
			*/
		   public String extractCString(ByteBuffer data)
		   {
              // Sized to everything remaining, so any string up to the end of the buffer fits.
              int allD = data.remaining();
              int sdI = 0;
              byte [] sdata = new byte[allD];

              // Consumes the terminating zero byte. An empty buffer throws
              // BufferUnderflowException, which processData treats as incomplete.
              byte ch = data.get();
              // Avoid infinite loop on malformed C-strrings 
              while (ch != 0 && data.remaining() > 0) {
                 sdata[sdI++] = ch;
                 ch = data.get();
              }

              String result = new String(sdata, 0, sdI);
	      return result;
		   }
	   
	/**  This interprets the session setup block
	 * 
	 * @param theData ByteBuffer the buffer containing the sess block
	 */
    public boolean processSessionSetup(ByteBuffer theData)
    {
        int subLen = theData.getInt();
        boolean success = subLen <= theData.remaining();

        if (success)
        {
            // Initialize potentially-unset fields
            int xDim = 0;
            int yDim = 0;
            int zDim = 0;
            float xScale = 1.0f;
            float yScale = 1.0f;
            float zScale = 1.0f;

            // 28 bytes covers one skipped int, three int dimensions and three float scales, 7 x 4
            // bytes.
            if (subLen >= 28)
            {
                // this block has the details on the geometry of the data
                //    offset and number of slices
                theData.getInt();
                xDim = theData.getInt();
                yDim = theData.getInt();
                zDim = theData.getInt();

                xScale = theData.getFloat();
                yScale = theData.getFloat();
                zScale = theData.getFloat();

            }
            // Geometry is reported even for a block shorter than 28 bytes, with zero dimensions
            // and unit scales.
            if (itsHandler != null)
                itsHandler.dataGeometry(xDim, yDim,zDim, xScale, yScale, zScale);

            // 36 bytes adds the frame width and height as two more ints.
            if (subLen >= 36)
            {
                // this block is bigger than the bare minimum
                //    and has the width and height of the image
                int xFrame = theData.getInt();
                int yFrame = theData.getInt();

                if (itsHandler != null)
                    itsHandler.viewDimensions(xFrame, yFrame);
            }
        }
        return success;
    }

    /**
		* Accepts the alst data and pops up the dialog window.
		*
		*/
	   public boolean processAtlasList(ByteBuffer theData)
	   {
		  AtlasTable itsTable = new AtlasTable();
          int subLen = theData.getInt();
          // The count word is part of subLen, hence the 4 subtracted below.
          int numAtlas = theData.getInt();
          boolean success = (subLen - 4) <= theData.remaining();

          if (success)
	     {
		  for (int i = 0; i < numAtlas; i++)
		  {
			 // must get the atlas ID and the length of name
			 int atlasRef = theData.getInt();
			 String atlasName = extractString(theData);
			 // This uses the atlas reference as the index in the itsTable.  
			 //   the entries in itsTable may not be in order
			 itsTable.addEntry(atlasRef, atlasName);
		  }

		  if (verbose) {
			 System.out.println("Number of atlas references: " + numAtlas);
		  }

		  int selSet = itsTable.indexOfSet(setName);
                  String msg = "Select a dataset to view:";

		  // A dialog only appears for more than one atlas; a single atlas is picked without
		  // asking.
		  if (selSet < 0) {
			 // you are here if you didn't pass a set to show
			 if (itsTable.size() > 1) {
                AtlasSelectionDialog asd = new AtlasSelectionDialog(null, msg, itsTable);
                asd.setVisible(true);
                selSet = asd.getSelectedItem();
			 } else if (itsTable.size() == 1)
				selSet = 0;
			 else {
                msg = "There are no available data sets on";
                msg += " " + itsAddress.getHostName();
                if (verbose) {
                    System.out.println(msg);
                }
                JOptionPane.showMessageDialog(null, msg);
            }
		  }

		  // A cancelled or out-of-range choice, or an empty list, logs out and stops the read
		  // loop.
		  if (selSet < 0 || selSet >= itsTable.size()) {
                     itsHandler.logout();
                     gameOver = true;
		  } else {
		     sendConsumation(itsTable.getRef(selSet));
                     // This local hides the setName field, which keeps the name given at
                     // construction.
                     String setName = itsTable.getName(selSet);
                     String title = itsAddress.getHostName() + " - " + setName;
                     itsHandler.setTitle(title);
                     itsHandler.setSetName(setName);
		  }
	     }

          return success;
	   }
	
	   /**
		* Extracts a list of VOI descriptors
		*
		*/
	   public boolean processVOIList(ByteBuffer data)
	   {
          int blockLen = data.getInt();
          int numVOI = data.getInt();
		  // The two ints after the count are read and ignored, so entries start 16 bytes into the
		  // block.
		  data.getInt();
		  data.getInt();
          boolean success = (data.remaining() >= (blockLen - 4));

          if (success)
          {
            for (int i = 0; i < numVOI; i++)
            {
               int refNum = data.getInt();
               int display = data.getInt();
               int red = data.getInt();
               int green = data.getInt();
               int blue = data.getInt(); 
               String abbr = extractCString(data);
               String name = extractCString(data);

				// Move to the next multiple of 4
			   // since strings have an alignment
			   //   requirement
               while (( data.position() % 4) != 0 && data.remaining() > 0)
                   data.get();

               // Components are 16-bit, e.g. 32768 gives about 0.5. Values outside 0..65535 make
               // Color throw IllegalArgumentException, which processData does not catch.
               float redF   = red   / 65535.0f;
               float greenF = green / 65535.0f;
               float blueF  = blue  / 65535.0f;
               Color labelColor = new Color(redF, greenF, blueF);

               // bit 2 = show, bit 1 = dim
               boolean showVOI = (display & 2) > 0;
               boolean dimVOI = (display & 1) > 0;

			   LabelBean itsBean = new LabelBean(refNum, name, abbr,
						    showVOI, dimVOI, labelColor);
			   itsHandler.addLabel(itsBean);
	       }
          }
          // Runs even when the block is incomplete, and again when processData retries it.
          itsHandler.pushLabelUpdate();

          return success;
	   }
	
	   /**
		* Extracts a list of Channel descriptors
		*
		*/
	   public boolean processChannelList(ByteBuffer data)
	   {
          int blockLen = data.getInt();
          int numChan = data.getInt();
          // As with the VOI list, the two ints after the count are ignored.
          data.getInt();
          data.getInt();
          boolean success = (data.remaining() >= (blockLen - 4));

          if (success)
          {
            for (int i = 0; i < numChan; i++)
            {
               int refNum = data.getInt();
               int display = data.getInt();
               int red = data.getInt();
               int green = data.getInt();
               int blue = data.getInt(); 

               // Channel entries carry only a name, with no abbreviation.
               String name = extractCString(data);

                               // Move to the next multiple of 4
                               // since strings have an alignment
                               //   requirement
               while (( data.position() % 4) != 0 && data.remaining() > 0)
                   data.get();

               float redF   = red   / 65535.0f;
               float greenF = green / 65535.0f;
               float blueF  = blue  / 65535.0f;
               Color chanColor = new Color(redF, greenF, blueF);

               // Only the show bit (2) is used for channels; the dim bit is ignored.
               boolean showChan = (display & 2) > 0;

               ChannelBean itsBean = new ChannelBean(refNum, name, showChan,
                                                     chanColor);
               itsHandler.addChannel(itsBean);
	       }
          }
          itsHandler.pushChannelUpdate();

          return success;
	   }

	   /**
		* Process the data sent in the ACP message.
		*
		* This interprets the data block and invokes the putPixels()
		*   method in the viewer so the data can be displayed.
		*
		* @param data ByteBuffer the buffer containing the data block
		*/
	   public boolean processImageData(ByteBuffer data)
	   {
          int blockLen = data.getInt();
          // The whole payload must be buffered before any of it is read.
          boolean success = (data.remaining() >= blockLen);

          if (success)
          {
            int frameSeq = data.getInt();
            int dataSize = data.getInt();
            int offset = data.getInt();

            // Record the amount of data remaining for possible inclusion
            //   in message prior to doing any meaningful processing.
            int remainder = data.remaining();

            int pixels = dataSize;
            int base = offset;

            // Sizes outside 0..remainder are rejected before the pixel array is allocated.
            if (dataSize < 0 || dataSize > remainder) {
                 if (verbose) {
                   System.out.println("Invalid image data size: had " + remainder 
                                       + " bytes, told to read " + dataSize);
                 }
                 return success;
            }

            byte [] rgb = new byte[pixels];
            try {
                data.get(rgb);
            } catch (BufferUnderflowException e) {
                 if (verbose) {
                   System.out.println("Buffer underflow: had " + remainder 
                                       + " bytes, tried to read " + dataSize);
                 }
            }

            //  Only set the pixels if the frame is not out of sequence
            if (inSequence <= frameSeq) {
               // pixels is the byte count of rgb, and base is the offset sent by the server.
               itsHandler.putPixels(rgb, pixels, base);
               inSequence = frameSeq;
            }
          }
          return success;
	   }

	   // knock out an ACP consumation offer
	   protected void sendConsumation(int atlasSel)
	   {
		  // 8 header bytes, then 16 for atls and 12 each for vnam, cnam and axis, give 60 bytes in
		  // the 64 allocated.
		  ByteBuffer outB = ByteBuffer.allocate(64);

		  outB.put(acpTag.data); // "acp "
		  outB.putInt(4);        // number of tags
		  outB.put(atlsTag.data); // "atls"
		  outB.putInt(8);        // consume atlas has 8 bytes
		  outB.putInt(atlasSel);
		  outB.putInt(0);

		  outB.put(vnamTag.data);
		  outB.putInt(4);        // data in vnam has 4 bytes
		  outB.putInt(0);        // for now set the VOI Selection to 0

		  outB.put(cnamTag.data); // "cnam"
		  outB.putInt(4);	  // data block has 4 bytes of data
		  outB.putInt(0);	  // set channel list to 0

		  outB.put(axisTag.data);
		  outB.putInt(4);
		  outB.putInt(itsHandler.getAxis());
		  outB.flip();
		  sendData(outB);
	   }

	   // Send a logout "logO" statement to the server.
	   public void sendLogout()
	   {
		  // Make sure that once this statement gets executed
		  //   that no more data is going to be sent to the server.
		  gameOver = true;

		  // send out our logout command
		  ByteBuffer outB = ByteBuffer.allocate(16);

		  // The four words fill the 16-byte buffer exactly.
		  outB.put(acpTag.data); // "acp "
		  outB.putInt(1);        // number of tags
		  outB.put(logOTag.data);
		  outB.putInt(4);
		  outB.flip();

		  sendData(outB);
	   }

	   // Toggle the draw status between dimmed and full intensity
	   public void voiDrawToggle()
	   {
		  // set up the ACP command for toggling dimming
		  ByteBuffer buf = ByteBuffer.allocate(16);
		  buf.put(acpTag.data); // "acp "
		  buf.putInt(1);        // number of commands
		  buf.put(vdrwTag.data);
		  buf.putInt(4);
		  buf.flip();

		  sendData(buf);
	   }

	   // Toggle the draw status
	   public void channelDrawToggle()
	   {
		  // set up the ACP command for toggling channel drawing
		  ByteBuffer buf = ByteBuffer.allocate(16);
		  buf.put(acpTag.data); // "acp "
		  buf.putInt(1);        // number of commands
		  buf.put(cdrwTag.data);
		  buf.putInt(4);
		  buf.flip();

		  sendData(buf);
	   }


	   // used to position the knife
	   protected void positionKnife(NTPoint3D knifeAngle, double knifeOffset)
	   {
		  // 8 header bytes, 8 for the tag and its length, and 28 payload bytes: a sequence number,
		  // two mouse numbers and four floats.
		  ByteBuffer outB = ByteBuffer.allocate(44);

		  outB.put(acpTag.data);
		  outB.putInt(1); // only one tag needs to be serviced

		  outB.put(posnTag.data);
		  outB.putInt(28); // each item needs 4 bytes
		  // Each position message takes the next outgoing sequence number.
		  outB.putInt(outSequence++);
		  outB.putInt(0);   // set the mouse down number to 0
		  outB.putInt(0);	// set the mouse up number to 0
		  // The angle and offset are narrowed to float for sending.
		  outB.putFloat((float)knifeAngle.x);
		  outB.putFloat((float)knifeAngle.y);
		  outB.putFloat((float)knifeAngle.z);
		  outB.putFloat((float)knifeOffset);
		  outB.flip();
		  sendData(outB);
	   }

	   /**  Push the entire list of labels back up to the server.
		*/
	   public void labelUpdate(Vector<LabelBean> v)
	   {
              if (v.size() > 0) 
	      {
                int bufferSize = 4096;
                ByteBuffer outB = ByteBuffer.allocate(bufferSize);

                outB.clear();

                // Layout: "acp " at 0, the tag count at 4, "vsel" at 8, the block size at 12, the
                // label count at 16, and entries from 20. The size and count are patched in before
                // each send.
                outB.put(acpTag.data);
                outB.putInt(1); // only need to do one tag

                outB.put(vselTag.data);
                outB.putInt(0); // blocksize needs to be totaled
                outB.putInt(0); // number of vois in the update

                int voiCount = 0;
                Iterator<LabelBean> vbi = v.iterator();
                while (vbi.hasNext()) 
		{
                  LabelBean b = vbi.next();
                  outB.putInt(b.refNum);
                  outB.putInt(24); // each entry is 6 ints long

                  // Same bits as read in processVOIList: 1 dims, 2 shows.
                  int state = 0;
                  if (b.dim)
                    ++state;
                  if (b.show)
                    state += 2;
                  outB.putInt(state);

                  // A missing colour is written back to the bean as black.
                  if (b.color == null)
                    b.color = new Color(0, 0, 0);
                  // Scales 8-bit components up to the 16-bit range the server sends, e.g. 255
                  // becomes 65280.
                  outB.putInt(b.color.getRed() * 256);
                  outB.putInt(b.color.getGreen() * 256);
                  outB.putInt(b.color.getBlue() * 256);
                  ++voiCount;

                  // Check to see that there are at least 24 bytes in the
                  //   buffer available for data
                  if (outB.position() >= bufferSize - 24)
                  {
                     // Total up the used size of the bytebuffer
                     int totalSize = 4 + voiCount * 24;
                     // The 169th entry ends at 20 + 169 * 24 = 4076, past 4072, and is sent with a
                     // block size of 4 + 169 * 24 = 4060.
                     outB.putInt(12, totalSize);
                     outB.putInt(16, voiCount);

                     outB.flip();
                     sendData(outB);
                     outB.clear();

                     // The count restarts because each packet reports only its own entries.
                     voiCount = 0;
                     // Restart the packet and the loop
                     outB.put(acpTag.data);
                     outB.putInt(1); // only need to do one tag

                     outB.put(vselTag.data);
                     outB.putInt(0); // blocksize needs to be totaled
                     outB.putInt(0); // number of vois in the update
                  }
                }
                if (outB.position() >= 20)
                {
                   // Total up the used size of the bytebuffer
                   int totalSize = 4 + voiCount * 24;
                   outB.putInt(12, totalSize);
                   outB.putInt(16, voiCount);
                   outB.flip();

                   sendData(outB);
                   cmdPending = false;
                }
              }
	   }

	   /**  Push the entire list of channels back up to the server.
		*/
	   public void channelUpdate(Vector<ChannelBean> v)
	   {
              if (v.size() > 0) 
	      {
                int bufferSize = 1024;
                ByteBuffer outB = ByteBuffer.allocate(bufferSize);

                outB.clear();

                outB.put(acpTag.data);
                outB.putInt(1); // only need to do one tag

                outB.put(cselTag.data);
                outB.putInt(0); // blocksize needs to be totaled
                outB.putInt(0); // number of channels in the update

                int chanCount = 0;
                Iterator<ChannelBean> cbi = v.iterator();
                while (cbi.hasNext()) 
		{
                  ChannelBean b = cbi.next();
                  outB.putInt(b.refNum);
                  outB.putInt(24); // each entry is 6 ints long

                  int state = 0;
                  // Only the show bit is sent for channels.
                  if (b.show)
                    state += 2;
                  outB.putInt(state);

                  if (b.color == null)
                    b.color = new Color(0, 0, 0);
                  outB.putInt(b.color.getRed() * 256);
                  outB.putInt(b.color.getGreen() * 256);
                  outB.putInt(b.color.getBlue() * 256);
                  ++chanCount;

                  // Check to see that there are at least 24 bytes in the
                  //   buffer available for data
                  if (outB.position() >= bufferSize - 24)
                  {
                     // Total up the used size of the bytebuffer
                     int totalSize = 4 + chanCount * 24;
                     // The 41st channel ends at 1004, past 1000, and is sent with a block size of
                     // 4 + 41 * 24 = 988.
                     outB.putInt(12, totalSize);
                     outB.putInt(16, chanCount);

                     outB.flip();
                     sendData(outB);
                     outB.clear();

		     chanCount = 0;
                     // Restart the packet and the loop
                     outB.put(acpTag.data);
                     outB.putInt(1); // only need to do one tag

                     outB.put(cselTag.data);
                     outB.putInt(0); // blocksize needs to be totaled
                     outB.putInt(0); // number of channels in the update
                  }
                }
                if (outB.position() >= 20)
                {
                   // Total up the used size of the bytebuffer
                   int totalSize = 4 + chanCount * 24;
                   outB.putInt(12, totalSize);
                   outB.putInt(16, chanCount);
                   outB.flip();

                   sendData(outB);
                   cmdPending = false;
                }
              }
	   }

	   // asks the server to change the viewing axis
	   public void changeAxis(int itsAxis)
	   {
		  // Header, tag, length and axis value fill the 20 bytes exactly.
		  ByteBuffer outB = ByteBuffer.allocate(20);
		  outB.clear();
		  outB.put(acpTag.data); // "acp "
		  outB.putInt(1);        // number of tags
		  outB.put(axisTag.data);
		  outB.putInt(4);        // number of axis bytes
		  outB.putInt(itsAxis);
		  outB.flip();
		  sendData(outB);
	   }

	   // sets the current zoom value
	   public void zoomView(float amount)
	   {
		  // The negated test also rejects NaN, which fails both comparisons.
		  if (!(amount >= 0.1 && amount <= 10)) return;

		  ByteBuffer outB = ByteBuffer.allocate(20);
		  outB.clear();

		  outB.put(acpTag.data); // "acp "
		  outB.putInt(1);        // number of tags
		  outB.put(zoomTag.data);
		  outB.putInt(4);        // amount of data to follow
		  outB.putFloat(amount);
		  outB.flip();
		  sendData(outB);
	   }	
}
