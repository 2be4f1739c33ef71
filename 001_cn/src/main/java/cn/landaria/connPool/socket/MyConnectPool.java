package cn.landaria.connPool.socket;

import cn.landaria.connPool.commons.HisuLog;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Pool of MySocket kept in a priority queue so that connected sockets are polled before
 * unconnected ones.
 */
public class MyConnectPool {
	private String hsmHost = "";				// 加密机IP地址
	private int hsmPort = 0;						// 加密机端口号
	private int hsmTimeOut = 10;		// 加密机超时时间
	/**
	 * Per instance, so a constructor call or setConnType call changes the mode of this pool only.
	 */
	private int connType = 1;				// 连接类型1:连接池，0：短连接
	
	// 定义的连接池
	private PriorityBlockingQueue  pbQueue = null;
	// 连接池的优先级比较方法
	private ClientPCollator clientCollator = null;
	// 默认连接数
	private int count = 0;
	private static Object lock1 = new Object();
	private HisuLog logger = new HisuLog(MyConnectPool.class);
	
	
	public MyConnectPool(){
		
	}
	
	/**
	 * 连接池初始化
	 * 
	 * @param HsmHost 主机ip地址
	 * @param HsmPort 主机端口号
	 * @param poolNumber 初始连接数
	 * @param connType 连接类型,0:默认短连接，其它数值:连接池
	 */
	public MyConnectPool(String HsmHost, int HsmPort, int poolNumber, int timeOut, int connType){
		hsmHost = HsmHost;
		hsmPort = HsmPort;
		this.connType = connType;
		
		// A non-positive timeout falls back to 10, in seconds, because MySocket.setTimeOut
		// multiplies by 1000.
		if (timeOut > 0){
			hsmTimeOut = timeOut;
		}else{
			hsmTimeOut = 10;
		}		
		
		//连接池初始化
		initialize(poolNumber);
	}
	
	public String getHostIP(){
		return hsmHost;
	}
	
	public int getHostPort(){
		return hsmPort;
	}
	
	public int getConnType(){
		return connType;
	}

	public void setConnType(int connType){
		this.connType = connType;
	}
	
	/**
	 * 初始化连接池
	 * 		先创建连接池中所有连接，然后利用连接池进行通信
	 * @param poolNumber 连接数
	 */
	public void initialize( int poolNumber ) {
		try{
			// 连接池初始化
			if (getConnType() != 0){
				// 默认连接池数为count
				this.count = poolNumber;
				// 按照优先级排序
				clientCollator = new ClientPCollator();
				// count+1 is only the initial capacity, since PriorityBlockingQueue is unbounded.
				// A poolNumber of -2 or less makes the capacity below 1, which throws; the catch
				// logs it and pbQueue stays null.
				pbQueue = new PriorityBlockingQueue(count+1,clientCollator);
				for( int i = 0; i < this.count; i++){
					// Sockets go in unconnected; the caller is expected to connect them.
					MySocket sck = new MySocket(i);	
					sck.setTimeOut(hsmTimeOut);

					// 向连接池添加连接
					pbQueue.put(sck);
				}				
			}						
		}catch(Exception e){
			logger.error("ConnectPool initialize err:"+e.getMessage());
		}
	}
	
	/**
	 * getConnect
	 * 返回空闲的连接
	 * 
	 * @return MySocket 空闲的连接(连接池中无可用连接时返回null,短连接时返回新建的连接)
	 */
	public MySocket getConnect( ){
		if (getConnType() != 0){
			synchronized (lock1){
				MySocket socket = null;
				try{
					logger.isDebugEnabled();
					// Waits at most 1 microsecond, so an empty pool returns null almost at once.
					socket = (MySocket)pbQueue.poll(1,TimeUnit.MICROSECONDS);

					return socket;
				}catch(Exception e){
					logger.error("ConnectPool getConnect::"+ e.getMessage());
					return null;
				}
			}
		}else{
			// Short-connection mode builds a new unconnected socket per call, with serial 0.
			MySocket socket = new MySocket();	
			socket.setTimeOut(hsmTimeOut);	
			
			return socket;
		}
	}
	/**
	 * putConnect()
	 * 方法说明： 将连接对象返回给连接池
	 * 参数： MySocket socket 客户端连接(用完之后需要返回连接池)
	 * 返回： void
	 */
	public void putConnect(MySocket socket) {
		synchronized (lock1){
			// 向连接池添加连接
			
			if (socket == null){
				logger.error("The socket which put in pbQueue is null");
			}
			// Sockets are returned only when connType is non-zero. A null socket is logged here,
			// and then put throws NullPointerException.
			if(getConnType() != 0) {
				pbQueue.put(socket);
			}
		}	
	}

	/**
	 * 客户端的优先级比较类,已连接的客户端优先
	 */
	class ClientPCollator implements Comparator{
		/**
		 * Connected sockets rank 1 and others rank 2, and lower ranks come first. The rank is read
		 * when the socket is inserted, so a state change while it is queued does not reorder it.
		 */
		public int compare(Object o1,Object o2){
			int prior1,prior2;
			if (o1 instanceof MySocket && o2 instanceof MySocket ) {				
				MySocket client1 = (MySocket)o1;
				MySocket client2 = (MySocket)o2;
				// 客户端连接是否有效
				if(client1.isConnected()){
					prior1 = 1;
				}else{
					prior1 = 2;
				}
				
				if(client2.isConnected()){
					prior2 = 1;
				}else{
					prior2 = 2;
				}
				
				if ( prior1 > prior2 ) {
					return 1;
				}else if( prior1 == prior2){
					return 0;
				}else{
					return -1;
				}
			}else{
				// Any element that is not a MySocket makes insertion fail.
				ClassCastException cce = new ClassCastException( "比较时应输入HisuSocket类" );
				throw cce;
			}
		}	
	}
}
