/*
 * Value object holding a required use-case string and the feature that needs it. Equality and
 * hashing use both fields. A null feature is rejected at construction with a NullPointerException.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class UseCaseMissing implements UseCaseCheck {
	public final String requiredUseCases;
	public final Feature featureRequiring;

	public UseCaseMissing(String useCases, Feature feature) {
		feature.getClass();
		this.requiredUseCases = useCases;
		this.featureRequiring = feature;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UseCaseMissing)) {
			return false;
		}
		UseCaseMissing other = (UseCaseMissing) obj;
		return this.requiredUseCases.equals(other.requiredUseCases) && Intrinsics.areEqual(this.featureRequiring, other.featureRequiring);
	}

	@Override
	public final int hashCode() {
		// Computed as feature hash plus 31 times the use-case hash, matching the two fields that
		// equals compares.
		return this.featureRequiring.hashCode() + (this.requiredUseCases.hashCode() * 31);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UseCaseMissing(requiredUseCases=");
		sb.append(this.requiredUseCases);
		sb.append(", featureRequiring=");
		sb.append(this.featureRequiring);
		sb.append(")");
		return sb.toString();
	}
}
