/*
 * Sends queued XML requests to a server and passes each reply to a SAX parser whose handler wraps
 * the given Taltenor object. requestTransforms is the producer: it queues a request string and
 * releases a semaphore. run is the consumer loop: it opens a blocking socket, sends the queued
 * requests one at a time, and reads one reply after each. It then closes the socket and waits on
 * the semaphore for more work. The queue and semaphore are the state shared between callers and
 * the thread running run; runOld instead parses straight from the socket until gameOver is set.
 */
package org.taltenor.mbat.plugins.viewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.xml.sax.SAXException;

/**
 * Sends XML requests over one connection per batch and parses each reply, one XML document, as it
 * comes in, in as many reads as it takes.
 */
public class ServerConnectionXML extends ServerConnection
{
	/**
	 * Applied in run as the socket receive buffer size, 1024*10 = 10240 bytes.
	 */
	protected static int bufferSize = 1024*10;			//10KB

	protected SAXParser itsParser = null;
	protected TaltenorParserHandler itsPH = null;
	// finds where a reply ends: at the end of its root element
	protected XMLInputFactory itsReplyFactory = XMLInputFactory.newInstance();
	protected boolean active = true;

	protected ConcurrentLinkedQueue<String> itsQueue = new ConcurrentLinkedQueue<String>();
	/**
	 * Starts with zero permits, so run waits until a first request is queued; the true argument
	 * makes waiting threads acquire in arrival order.
	 */
	protected Semaphore itsSemaphore = new Semaphore(0,true);


    /**
     * Both parsers are set to refuse external entities before they are used.
     */
    public ServerConnectionXML(InetSocketAddress addr,Taltenor handler)
    {
    	super(addr);
        setHandler(handler);
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // server responses must not pull in external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            itsParser = spf.newSAXParser();
            itsReplyFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            itsPH = new TaltenorParserHandler(handler);
        }
        catch (SAXException e) {
        }
        catch (ParserConfigurationException e) {

        }
    }


    public void processData(ByteBuffer theData)
    {
    }

    public void requestTransforms(String theSet)
    {
        String reqString = new StringBuilder()
			.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
			.append("<request id=\"transforms\">")
			.append("<user-agent>MBAT Taltenor Client Plugin</user-agent>")
			.append("<atlas>").append(theSet).append("</atlas>")
			.append("</request>")
			.toString();
        // The request is queued before the permit is released, so a woken run always finds it on
        // peek.
        itsQueue.offer(reqString);
        itsSemaphore.release();
    }

    public void run()
    {
    	while(active)
    	{
			try
			{
				itsSocket = SocketChannel.open();
				itsSocket.configureBlocking(true);
				itsSocket.connect(itsAddress);
				itsSocket.socket().setReceiveBufferSize(bufferSize);
			}
			catch( IOException e )
			{
				System.err.println(new StringBuilder().append("While setting up socket: ").append(e.getMessage()).toString());
			}

			// Each pass sends one request and then reads one reply, so replies are matched to
			// requests by order alone.
			while((itsQueue.peek() != null) && itsSocket.isConnected())
			{
				String request = itsQueue.poll();
				if(request != null)
				{
					ByteBuffer b = ByteBuffer.wrap(request.getBytes());
					sendData(b);
				}
				try
				{
					// The reply's bytes are gathered up to the end of its root element, however many
					// reads that takes, then parsed.
					final ByteArrayOutputStream reply = new ByteArrayOutputStream();
					try
					{
						// The wrapper copies every byte the stream reader pulls from the socket
						// into reply, so the SAX parse later sees exactly the bytes that were
						// read.
						XMLStreamReader replyReader = itsReplyFactory.createXMLStreamReader(
							new FilterInputStream(Channels.newInputStream(itsSocket))
							{
								public int read() throws IOException
								{
									int b = super.read();
									if (b >= 0) reply.write(b);
									return b;
								}

								public int read(byte[] b, int off, int len) throws IOException
								{
									int n = super.read(b, off, len);
									if (n > 0) reply.write(b, off, n);
									return n;
								}
							});
						// nextTag moves onto the root start element, so depth starts at 1; for
						// <r><a/></r>, start a gives 2, end a gives 1, and end r gives 0, which
						// ends the loop.
						replyReader.nextTag();
						for (int depth = 1; depth > 0; )
						{
							int event = replyReader.next();
							if (event == XMLStreamConstants.START_ELEMENT) depth++;
							else if (event == XMLStreamConstants.END_ELEMENT) depth--;
						}
					}
					catch (XMLStreamException e)
					{
						// a malformed reply is parsed as far as it came, which reports its error
					}
					// Runs even after an XMLStreamException, so the SAX parser reports the
					// malformed reply through its own exception.
					itsParser.parse(new ByteArrayInputStream(reply.toByteArray()), itsPH);
				}
				catch(IOException e)
				{
					System.err.println(new StringBuilder().append("While reading/parsing returned data: ").append(e.getMessage()).toString());
				}
				catch(ReadOnlyBufferException e)
				{
					System.err.println(new StringBuilder().append("While reading/parsing returned data: ").append(e.getMessage()).toString());
				}
				catch(SAXException e)
				{
					System.err.println(new StringBuilder().append("While reading/parsing returned data: ").append(e.getMessage()).toString());
				}
			}

			try
			{
				// Closing after the queue drains means each later batch of requests opens a fresh
				// connection.
				if(itsSocket.isConnected()) itsSocket.close();
			}
			catch(IOException e)
			{
				System.err.println(new StringBuilder().append("While closing socket: ").append(e.getMessage()).toString());
			}

			try {
				// Each request releases a permit, but draining the queue acquires none. Leftover
				// permits can therefore wake this loop while the queue is empty; it then acquires
				// again until a request is really there.
				while( itsQueue.peek() == null )
				{
					itsSemaphore.acquire();
				}
			} catch (InterruptedException e) {
				System.err.println(new StringBuilder().append("While attempting to acquire semaphore: ").append(e.getMessage()).toString());
			}
    	}
    }

    // Earlier variant: parses straight from the socket stream until the game is over
    public void runOld()
    {
    	int status = 0;
    	try
    	{
			if(itsAddress != null)
			{
				itsSocket = SocketChannel.open();
				itsSocket.configureBlocking(true);
				try
				{
					itsSocket.connect(itsAddress);
					itsSocket.socket().setReceiveBufferSize(40960);
					status = 1;
					ByteBuffer.allocate(81920);
					try
					{
						// Reads that block longer than 10000 ms fail rather than hang.
						itsSocket.socket().setSoTimeout(10000);
					}
					catch(SocketException se)
					{
						System.err.println("SocketException while trying to set timeout");
					}
					while(!gameOver)
					{
						try
						{
							// Each parse reads one document from the same socket stream, and the
							// loop repeats until gameOver becomes true.
							itsParser.parse(itsSocket.socket().getInputStream(), itsPH);
						}
						catch(SAXException e)
						{
							System.err.println(new StringBuilder().append("While parsing server response: ").append(e.getMessage()).toString());
						}
					}
					return;
				}
				catch(IOException e)
				{
				}
			}
    	}
    	catch(IOException | ReadOnlyBufferException e)
    	{
    	}
    }

    @Override
    public void finalize() throws IOException
    {
    	// Closes the channel when the object is finalized.
    	itsSocket.close();
    }
}
