/*
 * Discovers SSDP services over UDP multicast. Each run call first brings a pair of multicast
 * parties per network interface in line with the host's current interfaces, then sends one
 * M-SEARCH per sender and lookup type. Every party reports incoming datagrams to datagramReceived,
 * which decodes them as HTTP. It keeps NOTIFY requests and non-error responses whose service type
 * starts with a lookup type, and passes them as alive, update or byebye events to registered
 * Listener instances. The active interface set and the two party maps are guarded by the instance
 * lock, and close tears all interfaces down and stops later runs from rebuilding them.
 */
package com.dalrevo.common.ssdp;

import com.dalrevo.common.http.HttpDecoder;
import com.dalrevo.common.http.HttpEncoder;
import com.dalrevo.common.http.HttpMethod;
import com.dalrevo.common.http.HttpRequest;
import com.dalrevo.common.http.HttpResponse;
import com.dalrevo.common.net.Addresses;
import com.dalrevo.common.net.DatagramParty;
import com.dalrevo.common.net.HostAndPort;
import com.dalrevo.common.net.MulticastParty;
import com.dalrevo.common.util.Preconditions;
import com.dalrevo.common.util.Strings;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDiscovery implements Runnable, Closeable, DatagramParty.DatagramListener {

	private static final Logger log = LoggerFactory.getLogger(ServiceDiscovery.class);
	
	/**
	 * The copy-on-write list lets the fire methods iterate without locking while other threads add
	 * or remove listeners.
	 */
	private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
	
	private final HostAndPort multicastAddress;
	/**
	 * Lower-cased once in the constructor and never changed afterwards, so matchesAnyLookupType
	 * reads it without the instance lock.
	 */
	private final Set<String> lookupTypes;
	
	/**
	 * Interfaces seen on the last refresh, including ones enableInterface skipped or failed on;
	 * senders and receivers only hold entries for interfaces that got IPv4 parties.
	 */
	private final Set<NetworkInterface> activeInterfaces = new HashSet<>();
	private Map<NetworkInterface, MulticastParty> senders = new HashMap<>();
	private Map<NetworkInterface, MulticastParty> receivers = new HashMap<>();
	
	/**
	 * Set by closeActiveParties; once true, updateActiveParties returns at once, so no interface
	 * is ever enabled again.
	 */
	private boolean closed = false;
	
	public ServiceDiscovery(HostAndPort multicastAddress, String ... lookupTypes) {
		
		Preconditions.checkNotNull(multicastAddress);
		this.multicastAddress = multicastAddress;
		
		// Null and empty types are dropped and the rest lower-cased, so "URN:A" and "urn:a"
		// collapse into one entry and matching becomes case-insensitive.
		this.lookupTypes = new HashSet<>();
		if (lookupTypes != null) {
			for (String lookupType : lookupTypes) {
				if (!Strings.isNullOrEmpty(lookupType)) {
					this.lookupTypes.add(lookupType.toLowerCase());
				}
			}
		}
	}
	
	@Override
	public void run() {
		try {
			runImpl();
		} catch (Throwable ignore) {
			log.warn("Service discovery error", ignore);		
		}
	}

	private void runImpl() throws IOException, URISyntaxException {
		
		// Order matters: the refresh creates the senders that sendMSearchRequest iterates, so even
		// the first call has parties to send through.
		updateActiveParties();
		
		sendMSearchRequest();
	}
	
	@Override
	public void close() {
		closeActiveParties();
	}
	
	private synchronized void updateActiveParties() throws SocketException {
	
		if (closed) {
			return;
		}
		
		// find changes in current interfaces 
		// relative to the last set of active ones
		
		Set<NetworkInterface> availableInterfaces = Addresses.availableInterfaces();
		// When the interface set is unchanged, no party is opened or closed.
		if (activeInterfaces.equals(availableInterfaces)) {
			return;
		}
		
		// Interfaces that were active but have disappeared; they leave the active set even if
		// closing their parties threw.
		Set<NetworkInterface> disabledInterfaces = new HashSet<>(this.activeInterfaces);
		disabledInterfaces.removeAll(availableInterfaces);
		
		for (NetworkInterface disabledInterface : disabledInterfaces) {
			try {
				disableInterface(disabledInterface);
			} catch (Throwable ignore) {
				log.warn("Service discovery error", ignore);
			}
			this.activeInterfaces.remove(disabledInterface);
		}
		
		// What remains are the newly available interfaces; each is recorded as active even when
		// enabling threw or found no IPv4 address, so it is not retried while it stays available.
		availableInterfaces.removeAll(this.activeInterfaces);
		
		for (NetworkInterface enabledInterface : availableInterfaces) {
			try {
				enableInterface(enabledInterface);
			} catch (Throwable ignore) {
				log.warn("Service discovery error", ignore);
			}
			this.activeInterfaces.add(enabledInterface);
		}		
	}
	
	private synchronized void closeActiveParties() {
		
		// Iterates a copy because activeInterfaces is modified inside the loop, and removing from
		// the set being iterated would throw ConcurrentModificationException.
		Set<NetworkInterface> disabledInterfaces = new HashSet<>(activeInterfaces);
		for (NetworkInterface disabledInterface : disabledInterfaces) {
			try {
				disableInterface(disabledInterface);
			} catch (Throwable ignore) {
				log.warn("Service discovery error", ignore);
			}
			activeInterfaces.remove(disabledInterface);
		}	
		
		closed = true;
	}
	
	private synchronized void enableInterface(NetworkInterface networkInterface) throws IOException {
		
		Preconditions.checkNotNull(networkInterface);
		
		// Interfaces without an IPv4 address get no parties at all, so they neither send nor
		// receive.
		InetAddress bindAddress = Addresses.getInet4Address(networkInterface);
		if (bindAddress == null) {
			// no ipv4 address on this interface
			return;
		}
		
		// enable sender
		int bindPort = multicastAddress.getPort();
		MulticastParty sender = MulticastParty.create(bindAddress, bindPort);
		sender.addDatagramListener(this);
		sender.receiveInBackground();
		senders.put(networkInterface, sender);
		
		// for this interface join multicast group defined by multicastAddress
		MulticastParty receiver = MulticastParty.create(bindPort);
		receiver.addDatagramListener(this);
		try {
			receiver.joinGroup(
					multicastAddress.toSocketAddress(),
					networkInterface); // bind to particular network interface
		} catch (IOException e) {
			receiver.close();
			throw e;
		}
	
		receiver.receiveInBackground();
		receivers.put(networkInterface, receiver);
		
		log.info("Service discovery: Network interface enabled: {}", networkInterface);
	}
	
	private synchronized void disableInterface(NetworkInterface networkInterface) {
	
		Preconditions.checkNotNull(networkInterface);
		
		// Both lookups tolerate missing entries, which occur for interfaces skipped for lack of
		// IPv4 or where joining the group failed.
		MulticastParty sender = senders.remove(networkInterface);
		if (sender != null) {
			sender.close();
		}
		
		MulticastParty receiver = receivers.remove(networkInterface);
		if (receiver != null) {
			receiver.close();
		}
		
		log.info("Service discovery: Network interface disabled: {}", networkInterface);
	}
	
	private synchronized void sendMSearchRequest() throws IOException {
		
		// With no lookup types nothing is searched, and matchesAnyLookupType would reject every
		// incoming service anyway.
		if (lookupTypes.isEmpty()) {
			return;
		}
		
		// One datagram per interface and lookup type: two senders and three types send six
		// requests. A failed send is logged and the loops continue.
		for (Map.Entry<NetworkInterface, MulticastParty> entry : senders.entrySet()) {
			
			NetworkInterface networkInterface = entry.getKey();
			MulticastParty sender = entry.getValue();
			
			for (String lookupType : lookupTypes) {
				
				// Loopback interfaces get the request at their IPv4 broadcast address on the
				// multicast port, with that address in the Host header too; interfaces that are
				// neither loopback nor multicast-capable send nothing.
				if (networkInterface.isLoopback()) {
					InetAddress broadcastAddress = Addresses.getInet4BroadcastAddress(networkInterface);
					if (broadcastAddress != null) {
						HostAndPort address = new HostAndPort(
								broadcastAddress.getHostAddress(), 
								multicastAddress.getPort()
								);
						HttpRequest request = SsdpMessages.createMSearch(address, lookupType);
						try {
							sender.send(
									new HttpEncoder().encodeRequest(request), 
									address.toSocketAddress()
									);
						} catch (IOException ignore) {
							log.warn("Cannot send broadcast message", ignore);
						}
					}
					
				} else if (networkInterface.supportsMulticast()) {
					HttpRequest request = SsdpMessages.createMSearch(multicastAddress, lookupType);
					try {
						sender.send(
								new HttpEncoder().encodeRequest(request), 
								multicastAddress.toSocketAddress()
								);
					} catch (IOException ignore) {
						log.warn("Cannot send multicast message", ignore);
					}
				}
			}
		}
	}
	
	/**
	 * Case-insensitive prefix test against each lookup type; a null or empty type never matches.
	 */
	private boolean matchesAnyLookupType(String serviceType) {
		
		if (Strings.isNullOrEmpty(serviceType)) {
			return false;
		}
		
		// the 'serviceType' is matched against all possible lookup types
		
		serviceType = serviceType.toLowerCase();
		
		for (String lookupType : lookupTypes) {
			// The received type must start with the lookup type. A lookup type "urn:x:device"
			// accepts a received "urn:x:device:1" but rejects "urn:x".
			if (serviceType.startsWith(lookupType)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void datagramReceived(DatagramParty.DatagramEvent event) {
		
		// Called by both parties of every enabled interface; not synchronized, and it touches only
		// the immutable lookup types and the listener list.
		if (event == null || event.getDatagram() == null) {
			return;
		}
		
		DatagramPacket datagram = event.getDatagram();
		
		// Only the first getLength bytes are decoded, since the packet buffer can be larger than
		// the datagram; anything that is neither a request nor a response is dropped.
		Object message = new HttpDecoder().decodeMessage(datagram.getData(), datagram.getLength());
	
		if (message instanceof HttpRequest) {
			HttpRequest request = (HttpRequest)message;
			HttpMethod method = request.getRequestLine().getMethod();
			// Requests other than NOTIFY, such as M-SEARCH requests from other searchers, are
			// ignored.
			if (method.getName().equalsIgnoreCase("notify")) {
				handleNotify(request);
			}
			
		} else if (message instanceof HttpResponse) {
			HttpResponse response = (HttpResponse)message;
			handleMSearchResponse(response);
		}
	}
	
	private void handleNotify(HttpRequest request) {
		
		Preconditions.checkNotNull(request);
		
		// filter out notifications that do not interest this
		// service discovery instance
		SsdpService service = SsdpMessages.fromNotifyHeaders(request.getHeaders());
		// A notification without a type fails the lookup test and is dropped before NTS is read.
		if (!matchesAnyLookupType(service.type())) {
			return;
		}
		
		String notificationType = request.getHeader("nts");
		if (notificationType == null) {
			return;
		}
		
		// NTS is matched case-insensitively; any value other than the three below is ignored.
		switch (notificationType.toLowerCase()) {
			case "ssdp:alive":
				fireServiceAlive(service);
				break;
			case "ssdp:update":
				fireServiceUpdate(service);
				break;
			case "ssdp:byebye":
				fireServiceByebye(service);
				break;
		}
	}
	
	private void handleMSearchResponse(HttpResponse response) {
		
		Preconditions.checkNotNull(response);
		
		// Replies whose status line reports an error are only logged; every other reply is treated
		// as a found service.
		if (response.getStatusLine().isError()) {
			log.warn("M-SEARCH response error {}: {}", 
					response.getStatusLine().getStatusCode(),
					response.getStatusLine().getReasonPhrase()
					);
			return;
		}
		
		// filter out responses that do not interest this
		// service discovery instance
		SsdpService service = SsdpMessages.fromMSearchHeaders(response.getHeaders());
		if (!matchesAnyLookupType(service.type())) {
			return;
		}
		
		// A matching search reply is reported exactly like an ssdp:alive notification.
		fireServiceAlive(service);
	}
	
	/**
	 * Listeners that do not implement ServiceDiscovery.Listener are stored but never called.
	 */
	public void addListener(EventListener listener) {
		Preconditions.checkNotNull(listener);
		this.listeners.add(listener);
	}
	
	public void removeListener(EventListener listener) {
		Preconditions.checkNotNull(listener);
		this.listeners.remove(listener);
	}
	
	private void fireServiceAlive(SsdpService service) {
		// One event object is shared by every listener; a listener that throws stops delivery to
		// the rest, and the exception propagates to datagramReceived's caller.
		Event event = new Event(this, service);
		for (EventListener listener : listeners) {
			if (listener instanceof ServiceDiscovery.Listener) {
				((ServiceDiscovery.Listener)listener).serviceAlive(event);
			}
		}
	}
	
	private void fireServiceUpdate(SsdpService service) {
		Event event = new Event(this, service);
		for (EventListener listener : listeners) {
			if (listener instanceof ServiceDiscovery.Listener) {
				((ServiceDiscovery.Listener)listener).serviceUpdate(event);
			}
		}
	}
	
	private void fireServiceByebye(SsdpService service) {
		Event event = new Event(this, service);
		for (EventListener listener : listeners) {
			if (listener instanceof ServiceDiscovery.Listener) {
				((ServiceDiscovery.Listener)listener).serviceByebye(event);
			}
		}
	}
	
	/**
	 * Carries the discovered service, with the firing ServiceDiscovery as source; a null service
	 * is rejected.
	 */
	public static class Event extends EventObject {

		private final SsdpService service;
		
		public Event(Object source, SsdpService service) {
			super(source);
			Preconditions.checkNotNull(service);
			this.service = service;
		}
	
		public SsdpService getService() {
			return service;
		}
	}
	
	public interface Listener extends EventListener {
		
		void serviceAlive(Event event);
		
		void serviceUpdate(Event event);
		
		void serviceByebye(Event event);
	}
}
