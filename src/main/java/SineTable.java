public class SineTable {

    // one whole period in 512 steps, amplitude 127
    static final int[] sine = new int[512];

    static {
        // Floor of x + 0.5 rounds half up: i = 128 gives 127, i = 384 gives -127.
        for (int i = 0; i < 512; ++i)
            sine[i] = (int) Math.floor(127*Math.sin(i*Math.PI/256) + 0.5);
    }
}
