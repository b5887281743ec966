/*
 * Runs short 6502 programs on NMOS6502 against the shared Emulator.mem and checks registers,
 * flags, stack bytes and the cycle counts that step returns. Each test calls load first, which
 * replaces memory and the PPU before building and resetting the CPU.
 */
package mgb.emulator.kernel.component;

import static org.junit.Assert.*;

import org.junit.Test;

import mgb.emulator.mfcfactory.Emulator;

public class NMOS6502Test {

	private static final int C = 1, Z = 2, I = 4, B = 0x10, V = 0x40, N = 0x80;
	private NMOS6502 cpu;

	// the program at $8000, where the reset vector points
	private void load(int... program) {
		Emulator.mem = new byte[0x10000];
		Emulator.ppu = PPUTest.ppu(0);
		for (int i = 0; i < program.length; i++)
			Emulator.mem[0x8000 + i] = (byte) program[i];
		// Only the vector's high byte is written; the low byte at $FFFC stays 0, so reset starts
		// at $8000.
		Emulator.mem[0xFFFD] = (byte) 0x80;
		cpu = new NMOS6502();
		cpu.reset();
	}

	private void run(int instructions) {
		for (int i = 0; i < instructions; i++)
			cpu.step();
	}

	/**
	 * Only the named bits are checked: each in set must be 1 and each in clear 0.
	 */
	private void assertFlags(int set, int clear) {
		assertEquals(set, cpu.p & set);
		assertEquals(0, cpu.p & clear);
	}

	@Test
	public void adcAndSbcSetCarryAndOverflow() {
		load(0xA9, 0x7F, 0x18, 0x69, 0x01, 0x38, 0xE9, 0x01, 0xA9, 0xFF, 0x18, 0x69, 0x01);
		run(3);
		assertEquals(0x80, cpu.a);
		assertFlags(V | N, C | Z);
		// SEC then SBC #1 gives $80 - 1 = $7F: the sign flips from negative to positive, so V is
		// set, and no borrow leaves C set.
		run(2);
		assertEquals(0x7F, cpu.a);
		assertFlags(V | C, N | Z);
		run(3);
		assertEquals(0, cpu.a);
		assertFlags(C | Z, V | N);
	}

	@Test
	public void cmpSetsCarryZeroAndNegative() {
		load(0xA9, 0x40, 0xC9, 0x40, 0xC9, 0x41, 0xC9, 0x3F);
		run(2);
		assertFlags(C | Z, N);
		run(1);
		// $40 - $41 = $FF: bit 7 sets N, and A below the operand clears C.
		assertFlags(N, C | Z);
		run(1);
		assertFlags(C, N | Z);
	}

	@Test
	public void branchesCountTakenAndPageCrossingCycles() {
		// LDX #0; BEQ +2; (skipped); BNE +5; JMP $80FC; at $80FC BEQ +$10
		load(0xA2, 0x00, 0xF0, 0x02, 0xEA, 0xEA, 0xD0, 0x05, 0x4C, 0xFC, 0x80);
		Emulator.mem[0x80FC] = (byte) 0xF0;
		Emulator.mem[0x80FD] = 0x10;
		run(1);
		assertEquals(3, cpu.step());
		assertEquals(0x8006, cpu.pc);
		assertEquals(2, cpu.step());
		assertEquals(0x8008, cpu.pc);
		run(1);
		// The BEQ at $80FC lands at $80FE + $10 = $810E, in the next page, so it costs 2, plus 1
		// for taken and 1 for the crossing.
		assertEquals(4, cpu.step());
		assertEquals(0x810E, cpu.pc);
	}

	@Test
	public void jsrRtsAndNmiRtiUseTheStack() {
		// JSR $9000; at $9000 RTS; the NMI vector is $9100, where RTI stands
		load(0x20, 0x00, 0x90, 0x78);
		Emulator.mem[0x9000] = 0x60;
		Emulator.mem[0x9100] = 0x40;
		Emulator.mem[0xFFFB] = (byte) 0x91;
		run(1);
		assertEquals(0x9000, cpu.pc);
		// Reset left SP at $FD; JSR pushed $8002, high byte then low, so SP drops by two.
		assertEquals(0xFB, cpu.sp);
		assertEquals((byte) 0x80, Emulator.mem[0x1FD]);
		assertEquals(0x02, Emulator.mem[0x1FC]);
		run(1);
		assertEquals(0x8003, cpu.pc);
		assertEquals(0xFD, cpu.sp);
		cpu.p = 0;
		cpu.interrupt(0xFFFA, 0);
		assertEquals(0x9100, cpu.pc);
		assertFlags(I, 0);
		// P is pushed with bit 5 set and B clear
		assertEquals(0x20, Emulator.mem[0x1FB]);
		run(1);
		assertEquals(0x8003, cpu.pc);
		assertFlags(0, I | B);
	}

	@Test
	public void zeroPageIndexingWraps() {
		// LDX #$FF; LDA $80,X reads $7F; LDX #0; LDA ($FF,X) takes its pointer from $FF and $00
		load(0xA2, 0xFF, 0xB5, 0x80, 0xA2, 0x00, 0xA1, 0xFF);
		Emulator.mem[0x7F] = 0x42;
		Emulator.mem[0xFF] = 0x34;
		Emulator.mem[0x00] = 0x06;
		Emulator.mem[0x634] = 0x55;
		// $80 + $FF = $17F, cut to the zero page as $7F.
		run(2);
		assertEquals(0x42, cpu.a);
		run(2);
		assertEquals(0x55, cpu.a);
	}

	@Test
	public void jmpIndirectTakesItsHighByteFromTheSamePage() {
		load(0x6C, 0xFF, 0x02);
		Emulator.mem[0x2FF] = 0x34;
		Emulator.mem[0x200] = 0x12;
		Emulator.mem[0x300] = 0x56;
		// A read across the page would take $56 from $0300; the CPU takes $12 from $0200, giving
		// $1234.
		run(1);
		assertEquals(0x1234, cpu.pc);
	}
}
