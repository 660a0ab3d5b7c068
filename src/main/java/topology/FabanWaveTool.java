/*
 * Drives a FabanDescriptionFileHandler through loading, topology parsing, configuration reading
 * and validation, wave generation and saving. The handler comes from a Topology constructor or
 * from loadJsonFile. Each later step returns false while the handler is null, including after the
 * no-argument constructor.
 */
package topology;

public class FabanWaveTool {
	FabanDescriptionFileHandler fd;
	
	public FabanWaveTool() {
		
	}
	
	public FabanWaveTool(Topology network) {
		this.fd = new FabanDescriptionFileHandler(network);
	}
	
	public FabanWaveTool(Topology network, String selectionMode) {
		this.fd = new FabanDescriptionFileHandler(network);
		this.fd.setSelectionMode(selectionMode);
	}

	/**
	 * Any earlier handler is replaced here, and it is set to null if loading or topology
	 * validation fails.
	 */
	public boolean loadJsonFile(String inputpath) {
		this.fd = new FabanDescriptionFileHandler(inputpath);
	
		if(fd.isSucessfullyLoaded()) {
			if(fd.readAndValidateTopology()) {
				return true;
			}else {
				this.fd = null;
				return false;
			}
		}else {
			this.fd = null;
			return false;
		}
	
	}
	public boolean parseTopology() {
		if(this.fd != null) {
			return this.fd.createNetworkFromTopologyDescription();
		}else {
			return false;
		}

	}
	
	public boolean parseFabanConfiguration() {
		if(this.fd != null) {
			return this.fd.readFabanConfiguration();
		}else {
			return false;
		}

	}
	
	public boolean validateFabanConfiguration() {
		if(this.fd != null) {
			return this.fd.validateFabanConfiguration();
		}else {
			return false;
		}

	}
	
	public boolean wavesExists() {
		if(this.fd != null) {
			return this.fd.generateWavesSilent();
		}else {
			return false;
		}
	}
	
	public boolean generateWaves() {
		if(this.fd != null) {
			// The JSON wave object is built only after wave generation succeeds.
			if(this.fd.generateWaves()) {
				this.fd.createJsonWaveObject();
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}	
	}
	
	public boolean saveJsonFile(String outputfile) {
		if(this.fd != null) {
			// True is returned without checking how the save went.
			this.fd.save(outputfile);
			return true;
		}else {
			return false;
		}
	
	}
	
	public Topology getNetwork() {
		if(this.fd != null) {
			return this.fd.getNetwork();
		}else {
			return null;
		}
	}
	

}
