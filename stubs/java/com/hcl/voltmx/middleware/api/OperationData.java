// Stand-in of the Foundry middleware API (the host server's own code): only what this project calls.
package com.hcl.voltmx.middleware.api;

public class OperationData {

	final String serviceId;
	final String objectId;
	final String operationId;

	private OperationData(Builder builder) {
		this.serviceId = builder.serviceId;
		this.objectId = builder.objectId;
		this.operationId = builder.operationId;
	}

	@Override
	public String toString() {
		return serviceId + (objectId == null ? "" : "/" + objectId) + "/" + operationId;
	}

	public static class Builder {
		private String serviceId;
		private String objectId;
		private String operationId;

		public Builder withServiceId(String serviceId) {
			this.serviceId = serviceId;
			return this;
		}

		public Builder withObjectId(String objectId) {
			this.objectId = objectId;
			return this;
		}

		public Builder withOperationId(String operationId) {
			this.operationId = operationId;
			return this;
		}

		public OperationData build() {
			return new OperationData(this);
		}
	}
}
