import java.io.DataInputStream;
import java.io.IOException;

final class PacketReader implements Runnable
{
	private boolean stopped;
	private int remaining, offset;
	private byte[] buffer = new byte[1024];
	private DataInputStream input;
	private Thread thread;

	PacketReader(DataInputStream input)
	{
		this.input = input;
		remaining = 0;
		thread = new Thread(this);
		thread.start();
	}

	public final void run()
	{
		try
		{
			int len;

			while (!stopped)
			{
				if (remaining <= 0)
				{
					// Read first two bytes from the input stream... this is the packet size
					input.readFully(buffer, 0, 2);

					// Determine the packet size
					len = (buffer[0] << 8) & 0xFF00 | (buffer[1]) & 0xFF;

					// Big-endian length that counts its own two bytes: 0x01 0x04 gives 260,
					// leaving 258 to read; below 2 is invalid.
					if (len < 2)
						throw new IOException("Invalid packet length: " + len);

					// Make room for packets larger than the current buffer
					if (len > buffer.length)
					{
						byte[] larger = new byte[len];
						// Keep the two length bytes at the start of the new buffer.
						System.arraycopy(buffer, 0, larger, 0, 2);
						buffer = larger;
					}

					// Read remaining bytes...
					input.readFully(buffer, 2, len - 2);

					offset = 0;
					remaining = len;
				}
				Thread.sleep(200);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached when the loop ends or an exception is caught, closing the stream either way.
		close();
	}

	final void close()
	{
		try
		{
			if (input != null) input.close();
		}
		catch (Exception e)
		{
			System.out.println("");
			e.printStackTrace();
		}
		input = null;
		stopped = true;
	}
}
