package mgb.emulator.kernel.component;

import mgb.emulator.mfcfactory.Emulator;

/**
 * NMOS 6502, the NES CPU (it has no decimal mode), and the frame loop that drives the PPU. It
 * runs on the thread that Emulator.start creates.
 */
public final class NMOS6502 implements Runnable {

	/**
	 * Frames skipped between two drawn frames.
	 */
	public static int SKIPFRAME;

	// Addressing mode of each opcode: 0 implied or accumulator, 1 immediate, 2 zp, 3 zp,X, 4 zp,Y,
	// 5 abs, 6 abs,X, 7 abs,Y, 8 (zp,X), 9 (zp),Y, a relative, b (abs).
	private static final String MODES =
		"0800022001000550a9000330070006605800222001005550a900033007000660"
		+ "0800022001005550a900033007000660080002200100b550a900033007000660"
		+ "0800222000005550a9003340070006001810222001005550a900334007006670"
		+ "1800222001005550a9000330070006601800222001005550a900033007000660";
	// Base cycles of each opcode.
	private static final String CYCLES =
		"7622235232222462252224622422247266223352422244622522246224222472"
		+ "6622235232223462252224622422247266222352422254622522246224222472"
		+ "2622333222224442262244422522252226223332222244422522444224224442"
		+ "2622335222224462252224622422247226223352222244622522246224222472";
	// The flag that each branch tests, from bits 7-6 of its opcode: N, V, C, Z.
	private static final int[] BRANCH_FLAGS = {0x80, 0x40, 0x01, 0x02};

	/**
	 * dump asks for the registers in regPool, reset for the registers back from it. The thread
	 * serves them while Emulator.run is false and then clears the flag.
	 */
	public volatile boolean dump, reset;
	/**
	 * A, X, Y, P, S, PC low and high at 0-6; the PPU's registers from 0x10.
	 */
	public byte[] regPool = new byte[0x30];

	int a, x, y, p, sp, pc;
	private int cycles, padIndex, padStrobe;
	private volatile boolean alive = true;
	private Thread thread;
	private byte[] mem;
	private PPU ppu;

	/**
	 * Power-up registers; PC from $FFFC.
	 */
	public void reset() {
		mem = Emulator.mem;
		ppu = Emulator.ppu;
		a = x = y = 0;
		sp = 0xFD;
		p = 0x24;
		pc = word(0xFFFC);
	}

	/**
	 * Ends the thread and waits for it, so that the memory can be released.
	 */
	public void stop() {
		alive = false;
		if (thread != null && thread != Thread.currentThread())
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
	}

	public void run() {
		thread = Thread.currentThread();
		ppu.mapSetup();
		long start = System.currentTimeMillis();
		int frame = 0, budget = 0;
		while (alive) {
			if (!Emulator.run) {
				Emulator.idle = true;
				if (dump) {
					int[] registers = {a, x, y, p, sp, pc, pc >> 8};
					for (int i = 0; i < 7; i++)
						regPool[i] = (byte) registers[i];
					ppu.saveRegisters(regPool, 0x10);
					dump = false;
				}
				if (reset) {
					a = regPool[0] & 255;
					x = regPool[1] & 255;
					y = regPool[2] & 255;
					p = regPool[3] & 255;
					sp = regPool[4] & 255;
					pc = (regPool[5] & 255) | (regPool[6] & 255) << 8;
					ppu.loadRegisters(regPool, 0x10);
					reset = false;
				}
				sleep(20);
				start = System.currentTimeMillis();
				frame = 0;
				continue;
			}
			Emulator.idle = false;
			final boolean draw = frame % (SKIPFRAME + 1) == 0;
			final int spriteZeroLine = (ppu.oam[0] & 255) + 1;
			// 262 scanlines of 341 PPU dots, three to a CPU cycle
			for (int line = 0; line < 262; line++) {
				if (line == 241) {
					ppu.regPPUStatus |= 0x80;
					if ((ppu.regPPUCtrl1 & 0x80) != 0) {
						interrupt(0xFFFA, 0);
						budget -= 21;
					}
				} else if (line == 261)
					ppu.regPPUStatus = 0;
				else if (line == spriteZeroLine && (ppu.regPPUCtrl2 & 0x18) != 0)
					ppu.regPPUStatus |= 0x40;
				for (budget += 341; budget > 0; budget -= 3 * step())
					;
				if (draw && line < 232)
					ppu.render(line);
			}
			// about 60 frames a second; a late start of more than 100 ms is not caught up
			long wait = start + ++frame * 50L / 3 - System.currentTimeMillis();
			if (wait > 0)
				sleep(wait);
			else if (wait < -100) {
				start = System.currentTimeMillis();
				frame = 0;
			}
		}
		Emulator.idle = true;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	private int read(int address) {
		if (address < 0x2000)
			return mem[address & 0x7FF] & 255;
		if (address < 0x4000)
			return ppu.readRegister(address & 7);
		if (address == 0x4016) {
			// one button a read in the order of the KEY_ constants; after the eighth, 1
			int value = padIndex < 8 ? Joypad.joypCash[padIndex] : 1;
			if (padStrobe == 0)
				padIndex++;
			return value;
		}
		return mem[address] & 255;
	}

	private void write(int address, int value) {
		if (address < 0x2000)
			mem[address & 0x7FF] = (byte) value;
		else if (address < 0x4000)
			ppu.writeRegister(address & 7, value);
		else if (address == 0x4014) {
			// OAM DMA from page value
			System.arraycopy(mem, value < 0x20 ? (value & 7) << 8 : value << 8, ppu.oam, 0, 256);
			cycles += 513;
		} else if (address == 0x4016) {
			padStrobe = value & 1;
			padIndex = 0;
		} else if (address >= 0x6000 && address < 0x8000)
			mem[address] = (byte) value;
	}

	private int word(int address) {
		return read(address) | read(address + 1) << 8;
	}

	// a pointer in the zero page; its high byte wraps to $00
	private int zeroPageWord(int address) {
		return read(address & 255) | read((address + 1) & 255) << 8;
	}

	private int indexed(int base, int index, int op) {
		int address = (base + index) & 0xFFFF;
		// a read across a page costs one cycle more; stores and read-modify-writes do not
		if (((base ^ address) & 0xFF00) != 0 && ((op & 3) == 1 && (op & 0xE0) != 0x80 || op == 0xBC || op == 0xBE))
			cycles++;
		return address;
	}

	private void push(int value) {
		mem[0x100 | sp] = (byte) value;
		sp = (sp - 1) & 255;
	}

	private int pull() {
		sp = (sp + 1) & 255;
		return mem[0x100 | sp] & 255;
	}

	private void setNZ(int value) {
		p = (p & 0x7D) | (value & 0x80) | (value == 0 ? 2 : 0);
	}

	// the value goes to A when address is -1 (accumulator mode)
	private void store(int address, int value) {
		setNZ(value);
		if (address < 0)
			a = value;
		else
			write(address, value);
	}

	private void adc(int value) {
		int result = a + value + (p & 1);
		// V is set when both operands have a sign other than the result's
		p = (p & 0xBE) | result >> 8 | ((a ^ result) & (value ^ result) & 0x80) >> 1;
		setNZ(a = result & 255);
	}

	private void compare(int register, int value) {
		p = (p & 0xFE) | (register >= value ? 1 : 0);
		setNZ((register - value) & 255);
	}

	/**
	 * NMI ($FFFA) or BRK ($FFFE, breakFlag 0x10): pushes PC and P, sets I.
	 */
	void interrupt(int vector, int breakFlag) {
		push(pc >> 8);
		push(pc & 255);
		push((p & 0xCF) | 0x20 | breakFlag);
		p |= 4;
		pc = word(vector);
	}

	/**
	 * Executes one instruction; answers its cycles.
	 */
	int step() {
		final int op = read(pc++);
		cycles = CYCLES.charAt(op) - '0';
		int address = -1, value;
		switch (MODES.charAt(op)) {
		case '1':
			address = pc++;
			break;
		case '2':
			address = read(pc++);
			break;
		case '3':
			address = (read(pc++) + x) & 255;
			break;
		case '4':
			address = (read(pc++) + y) & 255;
			break;
		case '5':
			address = word(pc);
			pc += 2;
			break;
		case '6':
			address = indexed(word(pc), x, op);
			pc += 2;
			break;
		case '7':
			address = indexed(word(pc), y, op);
			pc += 2;
			break;
		case '8':
			address = zeroPageWord(read(pc++) + x);
			break;
		case '9':
			address = indexed(zeroPageWord(read(pc++)), y, op);
			break;
		case 'a':
			value = (byte) read(pc++);
			address = (pc + value) & 0xFFFF;
			break;
		case 'b':
			// JMP ($xxFF) takes its high byte from $xx00
			value = word(pc);
			address = read(value) | read((value & 0xFF00) | ((value + 1) & 255)) << 8;
			break;
		}
		if ((op & 3) == 1) {
			// ORA AND EOR ADC STA LDA CMP SBC
			switch (op >> 5) {
			case 0:
				setNZ(a |= read(address));
				break;
			case 1:
				setNZ(a &= read(address));
				break;
			case 2:
				setNZ(a ^= read(address));
				break;
			case 3:
				adc(read(address));
				break;
			case 4:
				write(address, a);
				break;
			case 5:
				setNZ(a = read(address));
				break;
			case 6:
				compare(a, read(address));
				break;
			default:
				adc(read(address) ^ 255);
			}
		} else if ((op & 0x1F) == 0x10) {
			// branches: bits 7-6 pick the flag, bit 5 the value that branches
			if (((p & BRANCH_FLAGS[op >> 6]) != 0) == ((op & 0x20) != 0)) {
				cycles += ((pc ^ address) & 0xFF00) != 0 ? 2 : 1;
				pc = address;
			}
		} else
			switch (op) {
			case 0x00: // BRK
				pc++;
				interrupt(0xFFFE, 0x10);
				break;
			case 0x06: case 0x0A: case 0x0E: case 0x16: case 0x1E: // ASL
			case 0x26: case 0x2A: case 0x2E: case 0x36: case 0x3E: // ROL
			case 0x46: case 0x4A: case 0x4E: case 0x56: case 0x5E: // LSR
			case 0x66: case 0x6A: case 0x6E: case 0x76: case 0x7E: // ROR
				value = address < 0 ? a : read(address);
				int carry = (op & 0x20) != 0 ? p & 1 : 0;
				if (op < 0x40) {
					p = (p & 0xFE) | value >> 7;
					value = (value << 1 | carry) & 255;
				} else {
					p = (p & 0xFE) | (value & 1);
					value = value >> 1 | carry << 7;
				}
				store(address, value);
				break;
			case 0xC6: case 0xCE: case 0xD6: case 0xDE: // DEC
				store(address, (read(address) - 1) & 255);
				break;
			case 0xE6: case 0xEE: case 0xF6: case 0xFE: // INC
				store(address, (read(address) + 1) & 255);
				break;
			case 0x84: case 0x8C: case 0x94: // STY
				write(address, y);
				break;
			case 0x86: case 0x8E: case 0x96: // STX
				write(address, x);
				break;
			case 0xA0: case 0xA4: case 0xAC: case 0xB4: case 0xBC: // LDY
				setNZ(y = read(address));
				break;
			case 0xA2: case 0xA6: case 0xAE: case 0xB6: case 0xBE: // LDX
				setNZ(x = read(address));
				break;
			case 0xC0: case 0xC4: case 0xCC: // CPY
				compare(y, read(address));
				break;
			case 0xE0: case 0xE4: case 0xEC: // CPX
				compare(x, read(address));
				break;
			case 0x24: case 0x2C: // BIT
				value = read(address);
				p = (p & 0x3D) | (value & 0xC0) | ((a & value) == 0 ? 2 : 0);
				break;
			case 0x20: // JSR
				pc--;
				push(pc >> 8);
				push(pc & 255);
				pc = address;
				break;
			case 0x4C: case 0x6C: // JMP
				pc = address;
				break;
			case 0x40: // RTI
				p = (pull() & 0xEF) | 0x20;
				pc = pull() | pull() << 8;
				break;
			case 0x60: // RTS
				pc = ((pull() | pull() << 8) + 1) & 0xFFFF;
				break;
			case 0x08: // PHP
				push(p | 0x30);
				break;
			case 0x28: // PLP
				p = (pull() & 0xEF) | 0x20;
				break;
			case 0x48: // PHA
				push(a);
				break;
			case 0x68: // PLA
				setNZ(a = pull());
				break;
			case 0x88: // DEY
				setNZ(y = (y - 1) & 255);
				break;
			case 0xC8: // INY
				setNZ(y = (y + 1) & 255);
				break;
			case 0xCA: // DEX
				setNZ(x = (x - 1) & 255);
				break;
			case 0xE8: // INX
				setNZ(x = (x + 1) & 255);
				break;
			case 0x8A: // TXA
				setNZ(a = x);
				break;
			case 0x98: // TYA
				setNZ(a = y);
				break;
			case 0xA8: // TAY
				setNZ(y = a);
				break;
			case 0xAA: // TAX
				setNZ(x = a);
				break;
			case 0xBA: // TSX
				setNZ(x = sp);
				break;
			case 0x9A: // TXS
				sp = x;
				break;
			case 0x18: // CLC
				p &= 0xFE;
				break;
			case 0x38: // SEC
				p |= 1;
				break;
			case 0x58: // CLI
				p &= 0xFB;
				break;
			case 0x78: // SEI
				p |= 4;
				break;
			case 0xB8: // CLV
				p &= 0xBF;
				break;
			case 0xD8: // CLD
				p &= 0xF7;
				break;
			case 0xF8: // SED
				p |= 8;
				break;
			}
		return cycles;
	}
}
