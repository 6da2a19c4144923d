// Decodes the voice into the play buffer: the source holds G.726 ADPCM at 16 kbit/s, 2-bit codes packed
// from the high bits down, in frames of 30 bytes; each code becomes a 14-bit linear sample (the standard's
// decoder), then an 8-bit G.711 mu-law sample, so that a frame gives 120 samples at 8 kHz.
class StreamFeeder extends StreamWorker {
	static final int FRAME_BYTES = 30;
	// for each code: log2 of the quantized difference (DQLN), scale factor
	// multiplier (W) and speed control function (F)
	private static final int[] DQLN = { 116, 365, 365, 116 };
	private static final int[] W = { -22, 439, 439, -22 };
	private static final int[] F = { 0, 7, 7, 0 };
	private final StreamBuffer source;

	// decoder state: scale factors, speed control, tone detector, predictor
	// coefficients and the last differences and signals in floating format
	private int yl = 34816;
	private int yu = 544;
	private int dms;
	private int dml;
	private int ap;
	private int td;
	private final int[] a = new int[2];
	private final int[] b = new int[6];
	private final int[] pk = new int[2];
	private final int[] sr = { 32, 32 };
	private final int[] dq = { 32, 32, 32, 32, 32, 32 };

	public StreamFeeder(String name, PlayerController owner, StreamBuffer source,
			StreamBuffer play) {
		super(name, play);
		this.source = source;
	}

	public void run() {
		byte[] frame = new byte[FRAME_BYTES];
		byte[] samples = new byte[4 * FRAME_BYTES];
		while (!aborted) {
			if (source.full < FRAME_BYTES && !source.endOfStream) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				continue;
			}
			int n = 0;
			int c;
			while (n < FRAME_BYTES && (c = source.read()) != -1)
				frame[n++] = (byte) c;
			for (int i = 0; i < 4 * n; i++)
				samples[i] = ulaw(decode((frame[i / 4] >> (6 - 2 * (i % 4))) & 3));
			if (aborted)
				break;
			output.write(samples, 4 * n);
			if (n < FRAME_BYTES) {
				output.setEOF();
				break;
			}
		}
	}

	// G.711 mu-law of a 14-bit linear sample
	private static byte ulaw(int linear) {
		int mask = linear < 0 ? 0x7F : 0xFF;
		int biased = Math.min(Math.abs(linear), 8159) + 33;
		int segment = 26 - Integer.numberOfLeadingZeros(biased);
		if (segment >= 8)
			return (byte) (0x7F ^ mask);
		return (byte) (((segment << 4) | ((biased >> (segment + 1)) & 0xF)) ^ mask);
	}

	private static int bits(int magnitude) {
		return 32 - Integer.numberOfLeadingZeros(magnitude);
	}

	// multiplies a predictor coefficient by a value in floating format
	private static int fmult(int an, int srn) {
		int anmag = an > 0 ? an : (-an) & 0x1FFF;
		int anexp = bits(anmag) - 6;
		int anmant = anmag == 0 ? 32 : anexp >= 0 ? anmag >> anexp : anmag << -anexp;
		int wanexp = anexp + ((srn >> 6) & 0xF) - 13;
		int wanmant = (anmant * (srn & 0x3F) + 0x30) >> 4;
		int retval = wanexp >= 0 ? (wanmant << wanexp) & 0x7FFF : wanmant >> -wanexp;
		return (an ^ srn) < 0 ? -retval : retval;
	}

	// a value in floating format: sign, 4-bit exponent, 6-bit mantissa
	private static int toFloat(int value) {
		int mag = Math.abs(value);
		if (mag == 0)
			return 0x20;
		int exp = bits(mag);
		return (exp << 6) + ((mag << 6) >> exp) - (value < 0 ? 0x400 : 0);
	}

	// decodes one code to a 14-bit linear sample
	private int decode(int code) {
		int sezi = 0;
		for (int i = 0; i < 6; i++)
			sezi += fmult(b[i] >> 2, dq[i]);
		int sez = sezi >> 1;
		int se = (sezi + fmult(a[1] >> 2, sr[1]) + fmult(a[0] >> 2, sr[0])) >> 1;
		int y = yu;
		if (ap < 256) {
			y = yl >> 6;
			int dif = yu - y;
			int al = ap >> 2;
			if (dif > 0)
				y += (dif * al) >> 6;
			else if (dif < 0)
				y += (dif * al + 0x3F) >> 6;
		}
		// inverse adaptive quantizer: a negative difference is kept as sign bit 0x8000 and magnitude
		int dql = DQLN[code] + (y >> 2);
		int dqk = 0;
		if (dql >= 0)
			dqk = ((128 + (dql & 127)) << 7) >> (14 - ((dql >> 7) & 15));
		if ((code & 2) != 0)
			dqk -= 0x8000;
		int srk = dqk < 0 ? se - (dqk & 0x3FFF) : se + dqk;
		update(y, W[code] << 5, F[code] << 9, dqk, srk, srk - se + sez);
		return srk;
	}

	private void update(int y, int wi, int fi, int dqk, int srk, int dqsez) {
		int pk0 = dqsez < 0 ? 1 : 0;
		int mag = dqk & 0x7FFF;
		// transition detector
		int ylint = yl >> 15;
		int ylfrac = (yl >> 10) & 0x1F;
		int thr2 = ylint > 9 ? 31 << 10 : (32 + ylfrac) << ylint;
		int dqthr = (thr2 + (thr2 >> 1)) >> 1;
		boolean tr = td != 0 && mag > dqthr;
		// quantizer scale factor adaptation
		yu = Math.max(544, Math.min(5120, y + ((wi - y) >> 5)));
		yl += yu + ((-yl) >> 6);
		int a2p = 0;
		if (tr) {
			a[0] = a[1] = 0;
			for (int i = 0; i < 6; i++)
				b[i] = 0;
		} else {
			int pks1 = pk0 ^ pk[0];
			a2p = a[1] - (a[1] >> 7);
			if (dqsez != 0) {
				int fa1 = pks1 != 0 ? a[0] : -a[0];
				if (fa1 < -8191)
					a2p -= 0x100;
				else if (fa1 > 8191)
					a2p += 0xFF;
				else
					a2p += fa1 >> 5;
				if ((pk0 ^ pk[1]) != 0)
					a2p = a2p <= -12160 ? -12288 : a2p >= 12416 ? 12288 : a2p - 0x80;
				else
					a2p = a2p <= -12416 ? -12288 : a2p >= 12160 ? 12288 : a2p + 0x80;
			}
			a[1] = a2p;
			a[0] -= a[0] >> 8;
			if (dqsez != 0)
				a[0] += pks1 == 0 ? 192 : -192;
			int a1ul = 15360 - a2p;
			a[0] = Math.max(-a1ul, Math.min(a1ul, a[0]));
			for (int i = 0; i < 6; i++) {
				b[i] -= b[i] >> 8;
				if (mag != 0)
					b[i] += (dqk ^ dq[i]) >= 0 ? 128 : -128;
			}
		}
		System.arraycopy(dq, 0, dq, 1, 5);
		dq[0] = mag == 0 ? (dqk >= 0 ? 0x20 : (short) 0xFC20) : toFloat(dqk < 0 ? -mag : mag);
		sr[1] = sr[0];
		sr[0] = srk <= -32768 ? (short) 0xFC20 : toFloat(srk);
		pk[1] = pk[0];
		pk[0] = pk0;
		td = !tr && a2p < -11776 ? 1 : 0;
		// adaptation speed control
		dms += (fi - dms) >> 5;
		dml += ((fi << 2) - dml) >> 7;
		if (tr)
			ap = 256;
		else if (y < 1536 || td == 1 || Math.abs((dms << 2) - dml) >= (dml >> 3))
			ap += (0x200 - ap) >> 4;
		else
			ap += (-ap) >> 4;
	}
}
