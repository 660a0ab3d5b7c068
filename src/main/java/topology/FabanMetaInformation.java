/*
 * A plain holder for two Wave objects, w1 and w2; both stay null until their setters are called.
 */
package topology;

public class FabanMetaInformation {
	private Wave w1;
	private Wave w2;
	
	public FabanMetaInformation() {
		
	}
	
	public Wave getW1() {
		return this.w1;
	}
	public void setW1(Wave w1) {
		this.w1=w1;
	}
	
	public Wave getW2() {
		return this.w2;
	}
	
	public void setW2(Wave w2) {
		this.w2=w2;
	}

}
