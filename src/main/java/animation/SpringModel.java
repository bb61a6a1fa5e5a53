/*
 * Closed-form damped spring: from the last displacement and velocity, update returns the position
 * and velocity after a time step, measured around finalPosition. The roots or damped frequency are
 * derived from stiffness and dampingRatio and cached under the solved flag.
 */
package animation;

import values.MutableFloatPair;

public final class SpringModel {
    public double finalPosition;
    public double position;
    public final MutableFloatPair result;
    public double velocity;
    public double dampedFrequency;
    public double dampingRatio;
    public boolean solved;
    public double stiffness;
    public double root1;
    public double root2;

    public SpringModel() {
        // Defaults are stiffness √1500, about 38.73, and damping ratio 0.5, which is underdamped.
        // A finalPosition of MAX_VALUE marks the target as unset.
        this.stiffness = Math.sqrt(1500.0d);
        this.dampingRatio = 0.5d;
        this.solved = false;
        this.finalPosition = Double.MAX_VALUE;
        this.result = new MutableFloatPair(0);
    }

    /** Computes the spring's value and velocity after the given time in milliseconds. */
    public final MutableFloatPair update(double lastDisplacement, double lastVelocity, long timeElapsed) {
        // These values are computed only while solved is false. If dampingRatio or stiffness
        // changes after the first update, the cached values stay in use unless solved is set back
        // to false.
        if (!this.solved) {
            if (this.finalPosition == Double.MAX_VALUE) {
                throw new IllegalStateException("Error: Final position of the spring must be set before the animation starts");
            }
            double damping = this.dampingRatio;
            // Example: a ratio of 2 with the default stiffness gives root1 ≈ (1.732 − 2) × 38.73 ≈
            // −10.4 and root2 ≈ (−2 − 1.732) × 38.73 ≈ −144.5.
            if (damping > 1.0d) {
                // Overdamped: two real roots.
                this.root1 = Math.sqrt(damping * damping - 1.0d) * this.stiffness + -damping * this.stiffness;
                this.root2 = -damping * this.stiffness - Math.sqrt(damping * damping - 1.0d) * this.stiffness;
            } else if (damping >= 0.0d && damping < 1.0d) {
                // Underdamped: frequency of the oscillation.
                this.dampedFrequency = Math.sqrt(1.0d - damping * damping) * this.stiffness;
            }
            this.solved = true;
        }
        // Milliseconds become seconds. The math works on the displacement from finalPosition, and
        // finalPosition is added back at the end.
        double deltaT = timeElapsed / 1000.0d;
        double displacement = lastDisplacement - this.finalPosition;
        double ratio = this.dampingRatio;
        double newDisplacement;
        double newVelocity;
        if (ratio > 1.0d) {
            // Fits the two exponentials to the starting displacement and velocity; coeffA + coeffB
            // equals the displacement.
            double coeffB = (this.root2 * displacement - lastVelocity) / (this.root2 - this.root1);
            double coeffA = displacement - coeffB;
            double decayA = Math.pow(Math.E, this.root2 * deltaT) * coeffA;
            newDisplacement = Math.pow(Math.E, this.root1 * deltaT) * coeffB + decayA;
            double velocityA = Math.pow(Math.E, this.root2 * deltaT) * (coeffA * this.root2);
            newVelocity = Math.pow(Math.E, this.root1 * deltaT) * (coeffB * this.root1) + velocityA;
        } else if (ratio == 1.0d) {
            // A ratio of exactly 1 takes the critically damped form (c +
            // coeff·t)·e^(−stiffness·t); every ratio below 1 goes to the oscillating branch.
            double coeff = this.stiffness * displacement + lastVelocity;
            double sum = coeff * deltaT + displacement;
            newDisplacement = Math.pow(Math.E, -this.stiffness * deltaT) * sum;
            double decayed = Math.pow(Math.E, -this.stiffness * deltaT) * sum;
            double negStiffness = -this.stiffness;
            newVelocity = Math.pow(Math.E, negStiffness * deltaT) * coeff + decayed * negStiffness;
        } else {
            // With the defaults, dampedFrequency ≈ √0.75 × 38.73 ≈ 33.5. A 16 ms step gives deltaT
            // 0.016, a decay of e^(−0.31) ≈ 0.73 and a phase of about 0.54 radians.
            double inverse = 1.0d / this.dampedFrequency;
            double coeff = (ratio * this.stiffness * displacement + lastVelocity) * inverse;
            double decay = Math.pow(Math.E, -ratio * this.stiffness * deltaT);
            double cosPart = Math.cos(this.dampedFrequency * deltaT) * displacement;
            newDisplacement = (Math.sin(this.dampedFrequency * deltaT) * coeff + cosPart) * decay;
            double sinPart = Math.sin(this.dampedFrequency * deltaT) * (-this.dampedFrequency * displacement);
            newVelocity = (Math.cos(this.dampedFrequency * deltaT) * (coeff * this.dampedFrequency) + sinPart) * decay
                    + -this.stiffness * newDisplacement * ratio;
        }
        // The same MutableFloatPair is returned on every call, so a caller that keeps a result
        // must copy it before calling update again.
        MutableFloatPair result = this.result;
        result.value = (float) (newDisplacement + this.finalPosition);
        result.velocity = (float) newVelocity;
        return result;
    }

    /**
     * Sets finalPosition at construction, so the unset check in update passes from the first call.
     */
    public SpringModel(float f) {
        this.stiffness = Math.sqrt(1500.0d);
        this.dampingRatio = 0.5d;
        this.solved = false;
        this.result = new MutableFloatPair(0);
        this.finalPosition = f;
    }
}
