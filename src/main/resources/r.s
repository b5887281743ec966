; NROM-128 test game.
; Build: ca65 r.s -o /tmp/r.o && ld65 -C r.cfg /tmp/r.o -o r
.segment "HEADER"
.byte "NES",$1A,1,1,0,0,0,0,0,0,0,0,0,0
.segment "CODE"
reset:
 sei
 cld
 ldx #$FF
 txs
 inx
 stx $2000
 stx $2001
: bit $2002       ; two VBlanks
 bpl :-
: bit $2002
 bpl :-
 txa
: sta $00,x       ; clear RAM
 sta $0100,x
 sta $0200,x
 sta $0300,x
 sta $0400,x
 sta $0500,x
 sta $0600,x
 sta $0700,x
 inx
 bne :-
 lda #$3F         ; palette
 sta $2006
 stx $2006
: lda pal,x
 sta $2007
 inx
 cpx #32
 bne :-
 lda #$20         ; name table 0: 960 x tile 1
 sta $2006
 lda #0
 sta $2006
 lda #1
 ldy #3
 ldx #0
: sta $2007
 dex
 bne :-
 dey
 bne :-
 ldx #192
: sta $2007
 dex
 bne :-
 lda #0           ; attributes: 32 x $00, 32 x $55
 ldx #32
: sta $2007
 dex
 bne :-
 lda #$55
 ldx #32
: sta $2007
 dex
 bne :-
 lda #$FF         ; OAM shadow
: sta $0200,x
 inx
 bne :-
 ldx #3
: lda spr,x
 sta $0200,x
 dex
 bpl :-
 bit $2002
 lda #0
 sta $2005
 sta $2005
 lda #$80
 sta $2000
 lda #$1E
 sta $2001
loop:
 jmp loop
nmi:
 pha
 txa
 pha
 tya
 pha
 lda #0
 sta $2003
 lda #2
 sta $4014
 ldx #1           ; joypad: A,B,Sel,Start,Up,Down,Left,Right
 stx $4016
 dex
 stx $4016
 ldx #8
: lda $4016
 lsr
 rol $00
 dex
 bne :-
 lda $00
 asl              ; A
 bcc :+
 ldx #1
 stx $0202
: asl              ; B
 bcc :+
 ldx #2
 stx $0202
: asl              ; Select, Start
 asl
 asl              ; Up
 bcc :+
 dec $0200
: asl              ; Down
 bcc :+
 inc $0200
: asl              ; Left
 bcc :+
 dec $0203
: asl              ; Right
 bcc :+
 inc $0203
: lda #0
 sta $2005
 sta $2005
 lda #$80
 sta $2000
 pla
 tay
 pla
 tax
 pla
irq:
 rti
pal:
.byte $0F,$11,$21,$01,$0F,$17,$27,$07,$0F,$19,$29,$09,$0F,$00,$10,$2D
.byte $0F,$30,$30,$30,$0F,$16,$16,$16,$0F,$2A,$2A,$2A,$0F,$00,$10,$2D
spr:
.byte 112,2,0,124
.segment "VECTORS"
.word nmi,reset,irq
.segment "CHR"
.res 16
.byte $FF,$FF,$FF,$FF,0,0,0,0,0,0,0,0,$FF,$FF,$FF,$FF
.byte $FF,$FF,$FF,$FF,$FF,$FF,$FF,$FF
.res 8192-40
