/*
 * Starts and binds the playback service, then talks to it through a pair of Messengers. On
 * connection it keeps the binder and watches it for death. It wraps the binder as the server
 * Messenger and builds a client Messenger whose handler feeds onClientMessage. It then sends
 * MSG_REGISTER with replyTo set to that client. The service's MSG_REGISTER reply becomes
 * onConnected for every listener, each MSG_REPLY becomes onMessage, and loss of the service
 * becomes onDisconnected.
 */
package app.service.bus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.player.service.MediaPlaybackService;
import app.player.service.model.Song;
import app.core.sdk.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class BusServiceConnection implements BusService {

	private static final String TAG = "BusServiceImpl";
	private static final boolean DEBUG = true;

	private static final int PROTOCOL_VERSION = 2;

	/**
	 * Kept so the death recipient can unlink itself from the same binder.
	 */
	private IBinder binder;
	private Messenger serverMessenger;
	private Messenger clientMessenger;
	/**
	 * Created on the first addListener and null until then, which is why each notify method and
	 * removeListener checks it.
	 */
	private List<BusListener> listeners;

	private Context context;

	public BusServiceConnection(Context context){
		this.context = context;

	}

	private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

		@Override
		public void binderDied() {
			if(binder != null){
				binder.unlinkToDeath(deathRecipient, 0);

				notifyDisconnected();
			}
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			Logger.log(TAG, "onServiceConnected");

			try {
				binder = service;
				// If the binder is already dead, linkToDeath throws; the error is printed and
				// setup still goes on.
				service.linkToDeath(deathRecipient, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// From here on getMessenger returns non-null, which addListener treats as being
			// connected.
			serverMessenger = new Messenger(service);
			// A Handler built without a Looper uses the current thread's Looper, here the main
			// thread that delivers ServiceConnection callbacks.
			clientMessenger = new Messenger(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					onClientMessage(msg);
				}
			});
			try {
				// If the client binder is reported dead, this recipient unlinks itself and calls
				// bind again.
				clientMessenger.getBinder().linkToDeath(new IBinder.DeathRecipient() {

					@Override
					public void binderDied() {
						if (clientMessenger != null) {
							clientMessenger.getBinder().unlinkToDeath(this, 0);
							// start again..
							bind();
						}
					}
				}, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			try {
				// Registration comes last so that replyTo already holds the finished client
				// Messenger.
				registerWithServer();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			Logger.log(TAG, "onServiceDisconnected");
			// Clearing it makes sendRegisterMessage do nothing and stops addListener from calling
			// onConnected at once.
			serverMessenger = null;
			notifyDisconnected();
		}
	};

	private void onClientMessage(Message msg){
		// Codes other than MSG_REGISTER and MSG_REPLY are ignored.
		switch (msg.what) {
			// service confirmed the registration
			case MediaPlaybackService.MSG_REGISTER:{
				notifyServiceReady();
				break;
			}

			// message carrying a song and a message type
			case MediaPlaybackService.MSG_REPLY:{
				// MSG_REPLY expects msg.obj to be a Bundle holding "song" and "type".
				Bundle bundle = (Bundle) msg.obj;

				Song song = (Song) bundle.getSerializable("song");

				notifyMessage(bundle.getInt("type"), song, bundle);
				break;
			}
		}
	}

	private void registerWithServer() throws RemoteException {
		sendRegisterMessage();
	}

	private void sendRegisterMessage() throws RemoteException {
		if (serverMessenger == null) {
			return;
		}
		// MSG_REGISTER registers this client; replies go to clientMessenger
		Message msg = new Message();
		msg.what = MediaPlaybackService.MSG_REGISTER;
		msg.replyTo = clientMessenger;
		serverMessenger.send(msg);
	}

	/********************** Overrides *********************/

	@Override
	public void bind() {

		Intent intent = new Intent(context, MediaPlaybackService.class);
		if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){
			// Starting the service as well as binding it keeps it running after the binding ends,
			// until unbind calls stopService.
			context.startForegroundService(intent);
		}
		else{
			context.startService(intent);
		}

		// BIND_AUTO_CREATE creates the service if needed; the connection result arrives later
		// through serviceConnection.
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);


	}

	@Override
	public Messenger getMessenger() {
		return serverMessenger;
	}

	@Override
	public void removeListener(BusListener listener) {
		if(listeners == null){
			return;
		}

		listeners.remove(listener);
	}

	@Override
	public void rebind() {
		bind();

	}

	@Override
	public void release() {

		unbind();

	}

	@Override
	public void unbind() {
		Intent intent = new Intent(context, MediaPlaybackService.class);
		// unbindService throws if this connection is not bound, so a bind must come first.
		context.unbindService(serviceConnection);
		context.stopService(intent);

	}

	@Override
	public void addListener(BusListener listener) {
		if(listeners == null){
			listeners = new ArrayList<>();
		}

		if(!listeners.contains(listener)){
			listeners.add(listener);
		}

		// Already connected: the new listener hears it now; otherwise it waits for the MSG_REGISTER
		// reply.
		if(getMessenger() != null){
			listener.onConnected(this);
		}
	}


	/********************* notify *******************/
	public void notifyMessage(int messageType, Song song, Bundle bundle){
		if(listeners == null){
			return;
		}

		for(BusListener listener : listeners){
			listener.onMessage(messageType, song, bundle);
		}
	}

	public void notifyServiceReady(){
		if(listeners == null){
			return;
		}

		for(BusListener listener : listeners){
			listener.onConnected(this);
		}
	}

	public void notifyDisconnected(){
		if(listeners == null){
			return;
		}

		for(BusListener listener : listeners){
			listener.onDisconnected();
		}
	}
}
