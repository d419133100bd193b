/*
 * Deferred call that, when invoked, runs one of 23 static methods on
 * HandleInvocationsFromAdViewer, chosen by an opcode fixed at construction, and returns that
 * method's result. Opcodes 0 through 21 each map to their own method, and every other value maps
 * to o. Both fields are final, so repeated invocations repeat the same call on the same viewer.
 */
package unnamed;

import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer;

public final class ViewerInvocationAction implements NullaryCallback {
    public final byte opcode;
    public final HandleInvocationsFromAdViewer viewer;

    /**
     * Nothing checks the opcode here; its meaning is resolved only when invoke runs.
     */
    public ViewerInvocationAction(HandleInvocationsFromAdViewer viewer, byte opcode) {
        this.opcode = opcode;
        this.viewer = viewer;
    }

    @Override
    public final Object invoke() {
        // For example, opcode 5 calls O(viewer) and opcode 21 calls B(viewer). In every case the
        // viewer is the only argument.
        switch (this.opcode) {
            case 0:
                return HandleInvocationsFromAdViewer.T(this.viewer);
            case 1:
                return HandleInvocationsFromAdViewer.C(this.viewer);
            case 2:
                return HandleInvocationsFromAdViewer.h(this.viewer);
            case 3:
                return HandleInvocationsFromAdViewer.x(this.viewer);
            case 4:
                return HandleInvocationsFromAdViewer.R(this.viewer);
            case 5:
                return HandleInvocationsFromAdViewer.O(this.viewer);
            case 6:
                return HandleInvocationsFromAdViewer.A(this.viewer);
            case 7:
                return HandleInvocationsFromAdViewer.V(this.viewer);
            case 8:
                return HandleInvocationsFromAdViewer.a0(this.viewer);
            case 9:
                return HandleInvocationsFromAdViewer.P(this.viewer);
            case 10:
                return HandleInvocationsFromAdViewer.L(this.viewer);
            case 11:
                return HandleInvocationsFromAdViewer.e(this.viewer);
            case 12:
                return HandleInvocationsFromAdViewer.J(this.viewer);
            case 13:
                return HandleInvocationsFromAdViewer.E(this.viewer);
            case 14:
                return HandleInvocationsFromAdViewer.M(this.viewer);
            case 15:
                return HandleInvocationsFromAdViewer.D(this.viewer);
            case 16:
                return HandleInvocationsFromAdViewer.I(this.viewer);
            case 17:
                return HandleInvocationsFromAdViewer.G(this.viewer);
            case 18:
                return HandleInvocationsFromAdViewer.s(this.viewer);
            case 19:
                return HandleInvocationsFromAdViewer.z(this.viewer);
            case 20:
                return HandleInvocationsFromAdViewer.w(this.viewer);
            case 21:
                return HandleInvocationsFromAdViewer.B(this.viewer);
            // Opcodes 22 and above, and all negative byte values, end up here, so an out-of-range
            // opcode still calls o instead of failing.
            default:
                return HandleInvocationsFromAdViewer.o(this.viewer);
        }
    }
}
