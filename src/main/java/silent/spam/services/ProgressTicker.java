/*
 * Broadcasts the service's progress and reposts itself every second on the service's handler.
 */
package silent.spam.services;

class ProgressTicker implements Runnable {
	final ProgressActionService service;
	
	ProgressTicker(ProgressActionService service) {
		this.service = service;
	}
	
    public void run() {
        service.broadcastProgress();
        service.handler.postDelayed(this, 1000);
    }
}
