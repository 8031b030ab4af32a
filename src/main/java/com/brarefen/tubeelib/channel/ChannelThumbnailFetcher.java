/*
 * Fetches one channel's data through an asynchronous YouTube request and reports the result to an
 * SSAsyncObjectFetcherHandler. fetchObject starts the request and keeps it in a field so that
 * cancel can stop it while it runs. The completion callback takes the first item of either a
 * ChannelListResponse or an SSYouTubeFeed, wraps it in ChannelData, clears the request and then
 * hands the result to the handler. object() returns whatever channelData was last stored, which is
 * null until a fetch completes with at least one item.
 */
package com.brarefen.tubeelib.channel;

import android.content.Context;

import com.google.api.services.youtube.model.ChannelListResponse;
import com.brarefen.sslib.SSAsyncObjectFetcher;
import com.brarefen.sslib.SSAsyncObjectFetcherHandler;
import com.brarefen.sslib.SSLog;
import com.brarefen.youtube.SSYouTubeCompletionHandler;
import com.brarefen.youtube.SSYouTubeFeed;
import com.brarefen.youtube.SSYouTubeRequest;

import java.util.List;

public class ChannelThumbnailFetcher implements SSAsyncObjectFetcher
{
	public String channelID;
	
	public ChannelData channelData;
	
	private SSYouTubeRequest request;
	
	public ChannelThumbnailFetcher(String channelID) 
	{
		// A null ID is only logged and construction goes on; the null is later passed to the
		// request, and in that case the second argument of channels() becomes true.
		if (channelID == null) SSLog.e(getClass(), "Invalid arguments. channelID is null.");
		
		this.channelID = channelID;
	}

	@Override
	public Object object() 
	{
		return channelData;
	}

	@Override
	public String sourceDescription() 
	{
		return channelID;
	}

	@Override
	public boolean fetchObject(Context ctx, final SSAsyncObjectFetcherHandler handler) 
	{
		// success turns false only when creating or starting the request throws right away; a
		// later failure arrives through onFailure after this method has already returned true.
		boolean success = true;
		
		try
		{
			request = new SSYouTubeRequest();
			request.channels(channelID, channelID==null, new SSYouTubeCompletionHandler()
			{
				@Override
				public void onComplete(Object object)
				{
					List<?> items = null;
					if (object instanceof ChannelListResponse)
					{
						ChannelListResponse channels = (ChannelListResponse)object;
						items = channels.getItems();
					}
					else if (object instanceof SSYouTubeFeed)
					{
						SSYouTubeFeed feed = (SSYouTubeFeed)object;
						items = feed.entries;
					}
					
					if (items!=null)
					{
						// The loop breaks after the first element, so only the first item becomes
						// channelData. An empty list, or a result of neither type, leaves the
						// earlier value in place, and that value is still reported with a null
						// error.
						for (Object item : items)
						{
							channelData = new ChannelData(item);
							break;
						}
					}

					// Clearing the request before notifying the handler makes a later cancel() do
					// nothing.
					request = null;
					
    				handler.didFinishFetching(ChannelThumbnailFetcher.this, channelData, null);
				}

				@Override
				public void onFailure(Throwable error) 
				{
					
    				SSLog.e(ChannelThumbnailFetcher.class, "onFailure:"+ error.toString());
    				
    				// error
    				channelData = null;
    				
    				request = null;
    				
    				handler.didFinishFetching(ChannelThumbnailFetcher.this, null, error);
				}
			});
		}
		catch(Exception e)
		{
			SSLog.e(getClass(), "Error: " + e.toString());
			
			success = false;
			
			// The handler is told of the failure here as well, so callers get didFinishFetching on
			// this path too, along with the false return value.
			handler.didFinishFetching(ChannelThumbnailFetcher.this, null, e);
		}
		
		return success;
	}

	@Override
	public void cancel() 
	{
		if(request != null)
		{
			request.cancel();
			request = null;
		}
	}
}
