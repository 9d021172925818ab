/*
 * Gson model whose fields are filled from the JSON keys named in SerializedName; the dates are
 * boxed Long, so keys missing from the JSON leave them null.
 */
package com.garmemex.app.smartpharma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerInfo {
	@SerializedName("step1_date")
	@Expose
	public Long phase1Date;
	
	@SerializedName("step2_date")
	@Expose
	public Long phase2Date;
	
	@SerializedName("step3_date")
	@Expose
	public Long phase3Date;
	
	@SerializedName("step1_notice")
	@Expose
	public String phase1Winner;
	
	@SerializedName("step2_notice")
	@Expose
	public String phase2Winner;
}
