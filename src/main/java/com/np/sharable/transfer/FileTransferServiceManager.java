/*
 * Process-wide singleton that runs transfer jobs on a thread pool and holds a shared cancellation
 * map. Callers get it from getInstance, then submit through execute, which refuses work once the
 * concurrent-transfer limit is reached, or addToExecutor, which always hands the job to the pool.
 * After every job the pool forces a garbage collection and logs how long it took.
 */
package com.np.sharable.transfer;

import com.np.sharable.logger.Logger;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class FileTransferServiceManager
{
	private ThreadPoolExecutor poolExecutor = null;
	private static FileTransferServiceManager transferServiceManager = null;
	private Logger logger = null;
	/**
	 * Created empty here; nothing in this class reads or writes it afterwards.
	 */
	public HashMap<Integer, Integer> cancelTransfer;
	private final Object lock = new Object();
	
	private FileTransferServiceManager()
	{
		// logger
		try 
		{
			logger = Logger.getInstance(true);					
		} catch (IOException e) { }
		
		cancelTransfer	= new HashMap<Integer, Integer>();

		// The LinkedBlockingQueue is unbounded, so the pool never grows past MIN_THREAD_POOL_SIZE
		// threads and extra jobs wait in the queue.
		poolExecutor = new ThreadPoolExecutor(FileTransferConstants.MIN_THREAD_POOL_SIZE, 
						FileTransferConstants.MAX_THREAD_POOL_SIZE, 
						FileTransferConstants.THREAD_TIMEOUT, 
						FileTransferConstants.THREAD_TIMEOUT_UNIT, 
						new LinkedBlockingQueue<Runnable>())
		{
			@Override
			protected void afterExecute(Runnable r, Throwable t)
			{
				super.afterExecute(r, t);
				Date startTime = new Date();
				ObelixUtil.printLog(logger,new StringBuilder().append("Started Garbage Collector\ton : ").append(startTime.toString()).toString());
				Runtime.getRuntime().gc();
				ObelixUtil.printLog(logger,new StringBuilder().append("Finished Garbage Collector\ton : ").append(new Date().toString()).append("\tin : ").append(ObelixUtil.dateDiff(startTime, new Date())).toString());
			}				
		};		
	}
	
	public static synchronized FileTransferServiceManager getInstance()
	{
		if (null==transferServiceManager)
		{
			transferServiceManager = new FileTransferServiceManager();
		}
		return transferServiceManager;
	}
	
	/**
	 * Reports only whether the singleton has been created, not whether any job is running;
	 * isTransferActive answers that.
	 */
	public static boolean isTransferAlive()
	{
		boolean status = false;
		if (null != transferServiceManager)
		{
			status = true;
		}
		return status;
	}
	
	public int getActiveCount()
	{
		return poolExecutor.getActiveCount();		
	}
	
	public boolean isTransferActive()
	{
		return ((poolExecutor.getQueue().size() != 0) || (poolExecutor.getActiveCount() != 0));
	}
	
	public boolean execute(Runnable command)
	{
		ObelixUtil.printLog(logger, "poolExecutor.getActiveCount().."+poolExecutor.getActiveCount());
		
		synchronized (lock)
		{
			boolean status = false;
			
			// A full pool rejects rather than queues: with a limit of 3 and three active jobs, the
			// command is not run and false is returned.
			if (poolExecutor.getActiveCount()< FileTransferConstants.MAX_CONCURRENT_TRANSFERS)
			{
				poolExecutor.execute(command);
				status = true;
			}
			else
			{
				status = false;
			}
			return status;
		}		
	}
	
	
	public void addToExecutor(Runnable command)
	{
		ObelixUtil.printLog(logger, "poolExecutor.getActiveCount().."+poolExecutor.getActiveCount());
		
		synchronized (lock)
		{
			poolExecutor.execute(command);
		}		
	}	
	
}
